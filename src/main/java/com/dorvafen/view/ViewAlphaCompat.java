package com.dorvafen.view;

import android.view.View;

import com.dorvafen.view.proxy.ViewProxy;

public final class ViewAlphaCompat {

    /**
     * Sets the given alpha to the view
     *
     * @param view  the view whose alpha is to be set
     * @param alpha the alpha
     */
    public static void setAlpha(View view, float alpha) {
        // Below Honeycomb, View has no setAlpha, so alpha goes through the cached animation proxy.
        // On newer platforms the view's own method is called.
        if (ViewProxy.PRE_HONEYCOMB) {
            ViewProxy.wrap(view).setAlpha(alpha);
        } else {
            HoneycombImpl.setAlpha(view, alpha);
        }
    }

    private static final class HoneycombImpl {
        static void setAlpha(View view, float alpha) {
            view.setAlpha(alpha);
        }
    }

}
