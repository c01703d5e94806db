/*
 * Shows a full-screen journey time picker built on the library's radial time dialog, adding
 * controls for departure or arrival, the day, and stored route preferences. onCreateDialog injects
 * settingsService, which prepareMoreOptions then reads while onCreateView builds the screen.
 * onCreateView takes the library's clock layout, inserts a departure/arrival toggle above it, and
 * drops the library's OK/cancel row. It then appends a day selector and a preferences section, and
 * wraps everything in a scrolling action-bar layout with a floating confirm button. The chosen day
 * lives in `date`. onTimeSet combines it with the picked hour and minute and hands the result,
 * with the departure flag, to DepartureTimePickedListener; the Now button hands over null instead.
 */
package com.fenvario.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.services.AppSettings;
import com.fenvario.utils.TransportUtils;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.firebase.crash.FirebaseCrash;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class JourneyTimePickerFragment extends RadialTimePickerDialogFragment implements PopupMenu.OnMenuItemClickListener, CalendarDatePickerDialogFragment.OnDateSetListener, RadialTimePickerDialogFragment.OnTimeSetListener {

    /**
     * Tag for the date picker in the child fragment manager; onResume and dismiss use it to find
     * that picker again.
     */
    private static final String FRAG_TAG_DATE_PICKER = "FRAG_TAG_DATE_PICKER";

    /**
     * Margin around the floating button on every side, in dp; it is converted to pixels before
     * use.
     */
    private static final int MARGIN_DP = 16;
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreateView; DATE_KEY stores the
     * chosen day as epoch milliseconds.
     */
    private static final String DEPARTURE_KEY = "Departure";
    private static final String DATE_KEY = "DaysLater";
    /**
     * Used by getDateText for days more than one day away from today, e.g. a weekday abbreviation
     * followed by "05.03".
     */
    public static SimpleDateFormat FORMATTER = new SimpleDateFormat("EEE, dd.MM");

    /**
     * True for departure, false for arrival; the toggle buttons change it, and it goes unchanged
     * to the listener.
     */
    private boolean departure;
    /**
     * The chosen day, normally at midnight; the time of day comes from the radial picker only when
     * onTimeSet runs.
     */
    private Calendar date;
    /**
     * Called by onTimeSet and by the Now button without a null check, so it must be set before
     * either can fire.
     */
    private DepartureTimePickedListener listener;
    /**
     * The library's clock layout; extra rows are added to it, and prepareMoreOptions looks up its
     * views in it.
     */
    private LinearLayout rootView;

    /**
     * Filled in by onCreateDialog; it holds the route preferences that this screen reads and
     * writes directly.
     */
    @Inject
    AppSettings settingsService;

    /**
     * Registers this fragment as its own time-set listener so that the library's result reaches
     * onTimeSet, and starts with departure at today's midnight.
     */
    public JourneyTimePickerFragment() {
        super();
        setOnTimeSetListener(this);
        this.departure = true;
        this.date = Calendar.getInstance();
        this.date = clearHoursMinutesSecondsMillis(this.date);

        int theme = R.style.AppTheme_NoActionBar;
        setStyle(STYLE_NORMAL, theme);
    }

    /**
     * Returns a new Calendar for the same day with every time field zeroed, leaving the argument
     * unchanged; e.g. 14:35:20.123 becomes 00:00:00.000 of that day. The copy uses the default
     * time zone.
     */
    public static Calendar clearHoursMinutesSecondsMillis(Calendar calendar) {
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(calendar.getTimeInMillis());
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight;
    }

    /**
     * Whole days from today's midnight to the day's midnight. A negative value means the day is in
     * the past. The span is rounded to whole days, so a day of 23 or 25 hours at a daylight saving
     * change still counts as one.
     */
    public static int dateDifference(Calendar day) {
        final Calendar today = clearHoursMinutesSecondsMillis(Calendar.getInstance());
        long diff = clearHoursMinutesSecondsMillis(day).getTimeInMillis() - today.getTimeInMillis();
        // A day two days ahead gives 172,800,000 / 86,400,000 = 2, and a day one day back gives
        // -1.
        return (int) Math.round((double) diff / TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Returns the yesterday, today or tomorrow string for a difference of -1, 0 or 1; e.g. a
     * difference of 3 or -2 falls through to FORMATTER.
     */
    public static String getDateText(Calendar date, Context context) {
        String dateText;
        switch (dateDifference(date)) {
            case -1:
                dateText = context.getString(R.string.yesterday);
                break;
            case 0:
                dateText = context.getString(R.string.today);
                break;
            case 1:
                dateText = context.getString(R.string.tomorrow);
                break;
            default:
                dateText = FORMATTER.format(date.getTime());
        }
        return dateText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The library dialog is built first; injection has to finish before onCreateView reaches
        // prepareMoreOptions, which reads settingsService.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        ((BussitApplication) getActivity().getApplication())
                .getJourneyPlannerComponent().inject(this);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // The library builds its clock view; the cast relies on that view's root being a
        // LinearLayout.
        rootView = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        TypedArray a;

        // Only on recreation: the window is given no title and a white background. Any exception
        // this throws is reported to crash reporting and does not stop the rest of the view being
        // built, and the saved flag and day are then restored.
        if (savedInstanceState != null) {
            try {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                getDialog().getWindow().setBackgroundDrawableResource(R.color.bpWhite);
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }
            departure = savedInstanceState.getBoolean(DEPARTURE_KEY, true);
            date = Calendar.getInstance();
            // Without a saved date it falls back to the current moment.
            date.setTimeInMillis(savedInstanceState.getLong(DATE_KEY, Calendar.getInstance().getTimeInMillis()));
        }

        // Only two of these style colours are kept: the buttons' background colour for the scroll
        // view and the buttons' text colour for the day and Now buttons.
        a = getActivity().obtainStyledAttributes(R.style.BetterPickersRadialTimePickerDialog_PrimaryColor,
                R.styleable.BetterPickersDialogs);
        a.getColor(R.styleable.BetterPickersDialogs_bpHeaderBackgroundColor, ContextCompat.getColor(getContext(), R.color.bpBlue));
        a.getColor(R.styleable.BetterPickersDialogs_bpBodyBackgroundColor, ContextCompat.getColor(getContext(), R.color.bpWhite));
        int backgroundColor = a.getColor(R.styleable.BetterPickersDialogs_bpButtonsBackgroundColor, ContextCompat.getColor(getContext(), R.color.bpWhite));
        int buttonBackgroundColor = a.getColor(R.styleable.BetterPickersDialogs_bpButtonsTextColor, ContextCompat.getColor(getContext(), R.color.bpBlue));
        a.getColor(R.styleable.BetterPickersDialogs_bpHeaderSelectedTextColor, ContextCompat.getColor(getContext(), R.color.bpWhite));
        a.getColor(R.styleable.BetterPickersDialogs_bpHeaderUnselectedTextColor, ContextCompat.getColor(getContext(), R.color.radial_gray_light));
        // The styled attributes are read in full before recycling, and nothing reads them
        // afterwards.
        a.recycle();

        // Inflated without attaching so that it can be inserted at index 0, above the clock.
        View departureArrivalView = inflater.inflate(R.layout.component_departure_arrival, container, false);

        final AppCompatButton departureButton = (AppCompatButton) departureArrivalView.findViewById(R.id.departure);
        final AppCompatButton arrivalButton = (AppCompatButton) departureArrivalView.findViewById(R.id.arrival);

        // Each toggle sets the flag first, because departureArrivalButtonColors reads the field to
        // decide which button is highlighted.
        departureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                departure = true;
                departureArrivalButtonColors(departureButton, arrivalButton);
            }
        });

        arrivalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                departure = false;
                departureArrivalButtonColors(departureButton, arrivalButton);
            }
        });

        // Initial colours follow the flag as it stands now, whether restored above or set earlier
        // through setDeparture.
        departureArrivalButtonColors(departureButton, arrivalButton);
        rootView.addView(departureArrivalView, 0);

        final LinearLayout okCancelButtonsLayout = (LinearLayout) rootView.findViewById(R.id.ok_cancel_buttons_layout);
        // The library's own OK/cancel row is removed, so confirming goes through the floating
        // button added below.
        rootView.removeView(okCancelButtonsLayout);

        // Day selector row holding the day button and the Now button, appended below the clock.
        final LinearLayout now = (LinearLayout) inflater.inflate(R.layout.component_date_selector, container, false);
        final Button dayPicker = (Button) now.findViewById(R.id.day_picker);
        dayPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the day picker as a child fragment, with weeks starting on Monday and the
                // current day preselected; onDateSet receives the pick.
                new JourneyDatePicker()
                        .setOnDateSetListener(JourneyTimePickerFragment.this)
                        .setFirstDayOfWeek(Calendar.MONDAY)
                        .setPreselectedDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
                        .show(getChildFragmentManager(), FRAG_TAG_DATE_PICKER);
            }
        });
        // E.g. a day equal to today shows the today string rather than a formatted date.
        String dateText = getDateText(date, getContext());
        dayPicker.setTextColor(buttonBackgroundColor);
        dayPicker.setText(dateText);
        rootView.addView(now, rootView.getChildCount());

        Button nowButton = (Button) now.findViewById(R.id.now_button);
        nowButton.setTextColor(buttonBackgroundColor);
        // Closes the screen and reports null as the time together with the current flag, so the
        // listener must accept a null Calendar.
        nowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JourneyTimePickerFragment.this.dismiss();
                JourneyTimePickerFragment.this.listener.onDepartureTimePicked(null, JourneyTimePickerFragment.this.departure);
            }
        });

        // Appended last; prepareMoreOptions must run after this addView because it finds its rows
        // through rootView.
        LinearLayout moreOptions = getMoreOptions(inflater, container);
        rootView.addView(moreOptions, rootView.getChildCount());
        prepareMoreOptions();

        // The coordinator holds the action bar layout and lets the floating button sit over its
        // bottom end corner.
        final CoordinatorLayout coordinatorLayout = new CoordinatorLayout(getContext());
        LinearLayout actionBar = (LinearLayout) inflater.inflate(R.layout.component_actionbar, coordinatorLayout, false);

        final NestedScrollView scrollView = (NestedScrollView) actionBar.findViewById(R.id.scrollView);
        // rootView is moved into the action bar layout's scroll view, whose background takes the
        // buttons' background colour.
        scrollView.addView(rootView);
        scrollView.setBackgroundColor(backgroundColor);
        ((ImageButton) actionBar.findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JourneyTimePickerFragment.this.dismiss();
            }
        });

        final ImageButton moreButton = (ImageButton) actionBar.findViewById(R.id.more_button);
        // The popup menu's selections go to onMenuItemClick, which handles the reset item.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), moreButton);
                popupMenu.setOnMenuItemClickListener(JourneyTimePickerFragment.this);
                popupMenu.inflate(R.menu.menu_default_settings);
                popupMenu.show();
            }
        });

        coordinatorLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT));
        coordinatorLayout.addView(actionBar);

        final FloatingActionButton actionButton = new FloatingActionButton(getContext());
        actionButton.setImageResource(R.drawable.ic_check_white_36dp);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneClickValidateAndCallback();
            }
        });

        // Once laid out, scroll back to the top and show the FAB.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollView.getTop());
                actionButton.show();
            }
        });

        CoordinatorLayout.LayoutParams fabParams = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        // Placed at the bottom end corner, inset by MARGIN_DP converted to pixels on each side.
        fabParams.gravity = Gravity.BOTTOM | Gravity.END;
        int marginPx = TransportUtils.dpToPixel(getContext(), MARGIN_DP);
        fabParams.setMargins(marginPx, marginPx, marginPx, marginPx);
        actionButton.setLayoutParams(fabParams);

        coordinatorLayout.addView(actionButton);
        // The coordinator becomes the fragment's view, so getView in setDateButtonText returns it
        // and finds the day button inside.
        return coordinatorLayout;
    }

    /**
     * The returned layout must contain the rows and check views that prepareMoreOptions looks up
     * by id.
     */
    public LinearLayout getMoreOptions(LayoutInflater inflater, ViewGroup container) {
        return (LinearLayout) inflater.inflate(R.layout.component_more_options, container, false);
    }

    /**
     * Binds each preference row to AppSettings. Mode rows flip their setting on tap and show or
     * hide a check mark. Choice rows open a single-choice dialog with the stored index
     * preselected, store the picked index and update the row's label. setDefault calls this again,
     * which replaces each click listener and refreshes every mark and label.
     */
    public void prepareMoreOptions() {
        final View busCheck = rootView.findViewById(R.id.checkBus);
        // INVISIBLE rather than GONE, so the row keeps its layout when the mode is off.
        busCheck.setVisibility(settingsService.getBusMode() ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.busLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The setting is flipped first and then read back, so the check mark follows
                // whatever AppSettings stores.
                settingsService.setBusMode(!settingsService.getBusMode());
                busCheck.setVisibility(settingsService.getBusMode() ? View.VISIBLE : View.INVISIBLE);
            }
        });

        final View tramCheck = rootView.findViewById(R.id.checkTram);
        tramCheck.setVisibility(settingsService.getTramMode() ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.tramLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsService.setTramMode(!settingsService.getTramMode());
                tramCheck.setVisibility(settingsService.getTramMode() ? View.VISIBLE : View.INVISIBLE);
            }
        });

        final View metroCheck = rootView.findViewById(R.id.checkMetro);
        metroCheck.setVisibility(settingsService.getMetroMode() ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.metroLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsService.setMetroMode(!settingsService.getMetroMode());
                metroCheck.setVisibility(settingsService.getMetroMode() ? View.VISIBLE : View.INVISIBLE);
            }
        });

        final View trainCheck = rootView.findViewById(R.id.checkTrain);
        trainCheck.setVisibility(settingsService.getTrainMode() ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.trainLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsService.setTrainMode(!settingsService.getTrainMode());
                trainCheck.setVisibility(settingsService.getTrainMode() ? View.VISIBLE : View.INVISIBLE);
            }
        });

        rootView.findViewById(R.id.optimizeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored value is the position in R.array.optimizations, and the label is
                // taken from the same array at that position.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle(getText(R.string.optimize_for))
                        .setSingleChoiceItems(R.array.optimizations, settingsService.getOptimization(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String name = getResources().getStringArray(R.array.optimizations)[which];
                                settingsService.setOptimization(which);
                                ((TextView) rootView.findViewById(R.id.optimizeText)).setText(name);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true);
                builder.create().show();
            }
        });

        // The label is taken from the stored index, so an index outside the array's range would
        // throw here.
        String optName = getResources().getStringArray(R.array.optimizations)[settingsService.getOptimization()];
        ((TextView) rootView.findViewById(R.id.optimizeText)).setText(optName);

        rootView.findViewById(R.id.changeMarginLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the optimization row, using R.array.change_margins and the
                // stored change margin index.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle(getText(R.string.change_margin))
                        .setSingleChoiceItems(R.array.change_margins, settingsService.getChangeMargin(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String name = getResources().getStringArray(R.array.change_margins)[which];
                                settingsService.setChangeMargin(which);
                                ((TextView) rootView.findViewById(R.id.changeMarginText)).setText(name);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true);
                builder.create().show();
            }
        });

        // Shows the stored change margin as its label, indexed into the same array the dialog
        // uses.
        String marginName = getResources().getStringArray(R.array.change_margins)[settingsService.getChangeMargin()];
        ((TextView) rootView.findViewById(R.id.changeMarginText)).setText(marginName);

        rootView.findViewById(R.id.walkingSpeedLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern, using R.array.speeds and the stored walking speed index.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle(getText(R.string.walking_speed))
                        .setSingleChoiceItems(R.array.speeds, settingsService.getWalkingSpeed(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String name = getResources().getStringArray(R.array.speeds)[which];
                                settingsService.setWalkingSpeed(which);
                                ((TextView) rootView.findViewById(R.id.walkingSpeedText)).setText(name);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true);
                builder.create().show();
            }
        });

        String walkingSpeedName = getResources().getStringArray(R.array.speeds)[settingsService.getWalkingSpeed()];
        ((TextView) rootView.findViewById(R.id.walkingSpeedText)).setText(walkingSpeedName);


        // Same pattern, using R.array.ticket_zones and the stored ticket zone index.
        rootView.findViewById(R.id.zoneLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle(getText(R.string.ticket_zone))
                        .setSingleChoiceItems(R.array.ticket_zones, settingsService.getTicketZone(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String name = getResources().getStringArray(R.array.ticket_zones)[which];
                                settingsService.setTicketZone(which);
                                ((TextView) rootView.findViewById(R.id.ticketZoneText)).setText(name);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true);
                builder.create().show();
            }
        });

        // Shows the stored ticket zone as its label, taken from R.array.ticket_zones at that
        // index.
        String ticketZoneName = getResources().getStringArray(R.array.ticket_zones)[settingsService.getTicketZone()];
        ((TextView) rootView.findViewById(R.id.ticketZoneText)).setText(ticketZoneName);

    }

    private void departureArrivalButtonColors(AppCompatButton departureButton, AppCompatButton arrivalButton) {
        // The selected button gets colorPrimary with white text, and the other gets
        // colorPrimaryDark with black text.
        departureButton.setBackgroundResource(departure ? R.color.colorPrimary : R.color.colorPrimaryDark);
        arrivalButton.setBackgroundResource(!departure ? R.color.colorPrimary : R.color.colorPrimaryDark);

        TypedArray a = getActivity().obtainStyledAttributes(R.style.BetterPickersRadialTimePickerDialog_PrimaryColor,
                R.styleable.BetterPickersDialogs);

        departureButton.setTextColor(departure ? Color.WHITE : Color.BLACK);
        arrivalButton.setTextColor(!departure ? Color.WHITE : Color.BLACK);
        a.recycle();

    }

    /**
     * @param departure true = departure, false arrival
     */
    public JourneyTimePickerFragment setDeparture(boolean departure) {
        this.departure = departure;
        return this;
    }

    /**
     * A non-null day sets the clock's start hour and minute and keeps that day at midnight; e.g.
     * 18:40 on some day gives a start of 18:40 and `date` at 00:00 of that day. Null resets to
     * today's midnight and leaves the start time as it was.
     */
    public JourneyTimePickerFragment setDate(Calendar selectedDay) {
        if (selectedDay != null) {
            super.setStartTime(selectedDay.get(Calendar.HOUR_OF_DAY), selectedDay.get(Calendar.MINUTE));
            date = clearHoursMinutesSecondsMillis(selectedDay);
        } else {
            date = clearHoursMinutesSecondsMillis(Calendar.getInstance());
        }
        return this;
    }

    /**
     * Overridden only to return this type, so that calls can be chained with the other setters.
     */
    @Override
    public JourneyTimePickerFragment setForced24hFormat() {
        super.setForced24hFormat();
        return this;
    }

    public JourneyTimePickerFragment setDepartureTimePickerListener(DepartureTimePickedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public JourneyTimePickerFragment setOnDismissListener(RadialTimePickerDialogFragment.OnDialogDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
        return this;
    }


    /**
     * Saves the flag and the day's milliseconds under the keys that onCreateView reads back on
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DEPARTURE_KEY, departure);
        outState.putLong(DATE_KEY, date.getTimeInMillis());
    }

    @Override
    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        // A local copy is used, so the `date` field keeps its midnight; e.g. a day at 00:00 with
        // 18:40 picked gives 18:40:00.000 on that day.
        Calendar date = clearHoursMinutesSecondsMillis(this.date);
        date.set(Calendar.HOUR_OF_DAY, hourOfDay);
        date.set(Calendar.MINUTE, minute);
        listener.onDepartureTimePicked(date, departure);
    }

    /**
     * Only the reset item is consumed; any other item returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.set_default:
                setDefault();
                return true;
        }
        return false;
    }

    /**
     * Clears the stored route settings and then rebuilds the rows, so the marks and labels show
     * whatever AppSettings now returns.
     */
    public void setDefault() {
        settingsService.removeRouteSettings();
        prepareMoreOptions();

    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // Starts from today's midnight and overwrites the year, month and day, so the time fields
        // stay zero; monthOfYear goes straight into Calendar.MONTH, where 0 is January.
        date = clearHoursMinutesSecondsMillis(Calendar.getInstance());
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, monthOfYear);
        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        setDateButtonText();
    }

    /**
     * Needs the view to exist; it is called only from onDateSet, which fires from the day picker
     * shown from this view.
     */
    private void setDateButtonText() {
        ((Button) getView().findViewById(R.id.day_picker)).setText(getDateText(date, getContext()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // A day picker restored by the child fragment manager gets this instance set again as its
        // date listener.
        final CalendarDatePickerDialogFragment calendarDatePickerDialogFragment =
                (CalendarDatePickerDialogFragment) getChildFragmentManager().findFragmentByTag(FRAG_TAG_DATE_PICKER);
        if (calendarDatePickerDialogFragment != null) {
            calendarDatePickerDialogFragment.setOnDateSetListener(this);
        }
    }

    @Override
    public void dismiss() {
        // Closes an open day picker before this dialog; the back and Now buttons both go through
        // here.
        final CalendarDatePickerDialogFragment calendarDatePickerDialogFragment =
                (CalendarDatePickerDialogFragment) getChildFragmentManager().findFragmentByTag(FRAG_TAG_DATE_PICKER);
        if (calendarDatePickerDialogFragment != null) {
            calendarDatePickerDialogFragment.dismiss();
        }
        super.dismiss();
    }

    /**
     * departureTime is the chosen day with the picked hour and minute, or null from the Now
     * button; departure is the toggle's flag.
     */
    public interface DepartureTimePickedListener {
        void onDepartureTimePicked(Calendar departureTime, boolean departure);
    }
}
