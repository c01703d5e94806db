/*
 * Shows the stored alarm route and time, and lets the user pick a new date and time for that
 * route. setAlarm reads the serialized route and time from the injected settings. It embeds a
 * RouteFragment for the route and shows the date with a zero-padded hour and minute, or hides
 * those views when no route is stored. It runs when the view is created, on resume, when the
 * screen is shown, and after each cancel or set. performAction opens a date picker; its onDateSet
 * callback opens a time picker, whose callback passes the combined moment and the stored route to
 * Alarm.setAlarm.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvario.Alarm;
import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.geocode.RouteSearch;
import com.fenvario.services.AppSettings;
import com.fenvario.utils.ScreenAction;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Calendar;

import javax.inject.Inject;

/**
 * {@link AlarmFragment}.
 * <p/>
 * Fragment that shows the currently set route alarm and lets the user set or cancel it.
 */
public class AlarmFragment extends Fragment implements ScreenAction, CalendarDatePickerDialogFragment.OnDateSetListener {

    private static final String FRAG_TAG_DATE_PICKER = "FRAG_TAG_DATE_PICKER";
    private static final String FRAG_TAG_TIME_PICKER = "FRAG_TAG_TIME_PICKER";

    /**
     * Injected in onCreateView from the application's journey planner component, so it is null
     * before the view is inflated.
     */
    @Inject
    AppSettings settingsService;

    /**
     * Hold the most recently opened dialogs, shown on the child fragment manager under the tags
     * above.
     */
    private CalendarDatePickerDialogFragment datePicker;
    private RadialTimePickerDialogFragment timePicker;

    /**
     * Android recreates fragments through this public no-argument constructor.
     */
    public AlarmFragment() {
    }

    /**
     * @return A new instance of fragment {@link AlarmFragment}
     */
    public static AlarmFragment newInstance() {
        // The arguments bundle stays empty; nothing in this class reads it.
        final AlarmFragment fragment = new AlarmFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Injection runs right after inflation, so settingsService is set before onViewCreated
        // calls setAlarm.
        final View rootView = inflater.inflate(R.layout.activity_alarm_popup, container, false);
        ((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
       setAlarm();
    }

    /**
     * Rebuilds the alarm views from the settings on every call, so any change to the alarm only
     * needs another call here.
     */
    public void setAlarm() {
        final View view = getView();
        if (view == null) { // safety check to not handle views when UI is not in use (prevent NPE)
            return;
        }
        try {
            final String serializedAlarmRoute = settingsService.getAlarmRoute();
            if (serializedAlarmRoute != null) { // alarm has been set
                // A route that fails to deserialize, like any other exception below, lands in the
                // catch, and the views stay as they were.
                final RouteSearch alarmRoute = RouteSearch.deserialize(serializedAlarmRoute);
                final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.routeContainer, RouteFragment.newInstance(alarmRoute));
                // commitNow applies the replace synchronously, so the route is in place before its
                // container is shown; replace keeps a single RouteFragment however often this
                // runs.
                fragmentTransaction.commitNow();
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(settingsService.getAlarmTime());
                final int hour = calendar.get(Calendar.HOUR_OF_DAY);
                final int minute = calendar.get(Calendar.MINUTE);
                final String dateText = JourneyTimePickerFragment.getDateText(calendar, getContext());
                // For example, hour 7 and minute 5 give the date text followed by " 07:05".
                final String alarmText = dateText + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute);
                ((TextView) view.findViewById(R.id.alarmDateText)).setText(alarmText);
                view.findViewById(R.id.alarmDateText).setVisibility(View.VISIBLE);
                view.findViewById(R.id.routeContainer).setVisibility(View.VISIBLE);
                view.findViewById(R.id.cancel_button).setVisibility(View.VISIBLE);
                // The listener is set again on each refresh; after cancelling, setAlarm runs again
                // and hides these views if no route remains stored.
                view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Alarm.cancelAlarm(getContext(), settingsService);
                        setAlarm();
                    }
                });
            } else {
                view.findViewById(R.id.alarmDateText).setVisibility(View.GONE);
                view.findViewById(R.id.routeContainer).setVisibility(View.GONE);
                view.findViewById(R.id.cancel_button).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Exceptions are sent to Firebase crash reporting instead of stopping the fragment.
            FirebaseCrash.report(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the alarm each time the fragment resumes.
        setAlarm();
    }

    @Override
    public void onScreen() {
        setAlarm();
    }

    @Override
    public void performAction() {
        // The screen action starts the date-then-time picker sequence.
        addAlarm();
    }

    private void addAlarm() {
        if (getChildFragmentManager() == null) {
            return;
        }
        // Without a stored route there is nothing to schedule, so no picker opens.
        if (settingsService.getAlarmRoute() == null) {
            return;
        }
        final long alarmTime = settingsService.getAlarmTime();
        // preselect date
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarmTime);
        // This fragment is the date listener, so onDateSet continues the flow once a date is
        // chosen.
        datePicker = new CalendarDatePickerDialogFragment()
                .setPreselectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                .setOnDateSetListener(this);
        datePicker.show(getChildFragmentManager(), FRAG_TAG_DATE_PICKER);
    }

    @Override
    public void onDateSet(final CalendarDatePickerDialogFragment dialog, final int year, final int monthOfYear, final int dayOfMonth) {
        if (getChildFragmentManager() == null) {
            return;
        }
        final long alarmTime = settingsService.getAlarmTime();
        // preselect time
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarmTime);
        // The time picker starts at the hour and minute of the stored alarm time.
        timePicker = new RadialTimePickerDialogFragment()
                .setStartTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
                .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(final RadialTimePickerDialogFragment dialog, final int hourOfDay, final int minute) {
                        // Calendar.getInstance starts at the current moment, so every field is
                        // overwritten; seconds and milliseconds are zeroed, so picking 18:30
                        // yields exactly 18:30:00.000 on the chosen day.
                        final Calendar selectedDate = Calendar.getInstance();
                        // year, monthOfYear and dayOfMonth are the final parameters of onDateSet,
                        // captured by this callback.
                        selectedDate.set(Calendar.YEAR, year);
                        selectedDate.set(Calendar.MONTH, monthOfYear);
                        selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        selectedDate.set(Calendar.MINUTE, minute);
                        selectedDate.set(Calendar.SECOND, 0);
                        selectedDate.set(Calendar.MILLISECOND, 0);
                        // The route is read from the settings again at this point, not when the
                        // date picker opened.
                        boolean alarmSet = Alarm.setAlarm(getContext(), selectedDate, settingsService.getAlarmRoute(), settingsService);
                        // The callback can arrive after the view is gone, so the snackbar is only
                        // shown while a view exists.
                        if (getView() != null) {
                            Snackbar.make(getView().findViewById(R.id.alarm_content), alarmSet ? R.string.alarm_set : R.string.alarm_fail, Snackbar.LENGTH_LONG).show();
                        }
                        setAlarm();
                    }
                });
        timePicker.show(getChildFragmentManager(), FRAG_TAG_TIME_PICKER);
    }

    @Override
    public int getActionIcon() {
        // Icon shown for this screen's action, which opens the alarm pickers.
        return R.drawable.ic_calendar_clock_white_36dp;
    }
}
