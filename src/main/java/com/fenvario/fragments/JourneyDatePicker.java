/*
 * Puts the calendar date picker's view inside a vertical ScrollView so it can be scrolled when it
 * does not fit. A gesture detector decides when the scroll view should leave a touch to the
 * picker: when the content cannot move in the drag's direction.
 */
package com.fenvario.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

public class JourneyDatePicker extends CalendarDatePickerDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        PickerScrollView scroll = new PickerScrollView(getContext());
        scroll.addView(v);
        return scroll;
    }

    private class PickerScrollView extends ScrollView implements GestureDetector.OnGestureListener {


        public PickerScrollView(Context context) {
            super(context);
            // The field is declared below but is assigned here, so the detector exists before any
            // touch arrives.
            gestureDetector = new GestureDetectorCompat(context, this);
        }

        private GestureDetectorCompat gestureDetector;

        // Leaves touches to the picker when nothing can be scrolled or the scroll is at an edge
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // The picker view is the only child added, so the last child is that view.
            View view = getChildAt(getChildCount()-1);

            // This is how far the content extends below the visible area. For example, with a
            // child bottom of 900, a height of 600 and a scrollY of 300, diff is 0, which means
            // the view is scrolled to the bottom.
            int diff = (view.getBottom()-(getHeight()+this.getScrollY()));

            if(getScrollY() == 0 && diff == 0) {
                return false;
            }

            // True comes from onScroll when the drag pushes past the top or bottom edge. Not
            // intercepting then lets the picker keep that gesture.
            if(gestureDetector.onTouchEvent(ev)) {
                return false;
            }

            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // A negative distanceY is a downward drag. At the top there is nothing left to scroll
            // that way.
            if(distanceY < 0 && getScrollY() == 0) {
                return true;
            }
            View view = getChildAt(getChildCount()-1);

            int diff = (view.getBottom()-(getHeight()+this.getScrollY()));

            // A positive distanceY is an upward drag; at the bottom nothing is left to scroll that
            // way.
            return distanceY > 0 && diff == 0;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

}
