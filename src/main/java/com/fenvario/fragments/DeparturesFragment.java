/*
 * Carries a Stop as JSON in its arguments together with the display options, parses it back when
 * the view is created, and renders rows: the first departures with their times, or one untimed row
 * per pattern. With RELOAD it also fetches the stop again and posts it as a StopEvent. onStopEvent
 * adopts any posted stop with the same GTFS id and redraws. Each row opens RequestActivity for its
 * line and direction, and the header opens SummaryActivity for the stop.
 */
package com.fenvario.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.RequestActivity;
import com.fenvario.SummaryActivity;
import com.fenvario.event.StopEvent;
import com.fenvario.geocode.Stop.Departure;
import com.fenvario.model.Result;
import com.fenvario.model.Route;
import com.fenvario.model.Stop;
import com.fenvario.model.StopData;
import com.fenvario.model.StoptimesWithoutPattern;
import com.fenvario.model.TripPattern;
import com.fenvario.services.AppSettings;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.LocationService;
import com.fenvario.services.ServiceCallback;
import com.fenvario.utils.TransportUtils;
import com.google.common.base.Optional;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One stop's next departures (at most the given count), or the lines that pass it. With a header
 * the stop's name opens its details; with reload the stop is fetched again from the router.
 */
public class DeparturesFragment extends Fragment {

    private static final String STOP = "STOP";
    private static final String DEPARTURES = "DEPARTURES";
    private static final String COUNT = "COUNT";
    private static final String HEADER = "HEADER";
    private static final String RELOAD = "RELOAD";

    @Inject
    DigitransitService journeyPlannerService;
    @Inject
    AppSettings settingsService;
    @Inject
    EventBus bus;
    @Inject
    LocationService locationService;

    /**
     * The stop being shown. onStopEvent replaces it, and it is null only if parsing the argument
     * failed.
     */
    private Stop stop;

    /**
     * A null count stores no COUNT, which showStop reads as no limit.
     */
    public static DeparturesFragment newInstance(Stop stop, boolean departures, Integer count, boolean header, boolean reload) {
        DeparturesFragment fragment = new DeparturesFragment();
        Bundle args = new Bundle();
        try {
            // A serialization failure is only reported; the fragment is still returned, without
            // STOP.
            args.putString(STOP, TransportUtils.MAPPER.writeValueAsString(stop));
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
        args.putBoolean(DEPARTURES, departures);
        if (count != null) {
            args.putInt(COUNT, count);
        }
        args.putBoolean(HEADER, header);
        args.putBoolean(RELOAD, reload);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_departures, container, false);
        ((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        try {
            stop = TransportUtils.MAPPER.readValue(args.getString(STOP), Stop.class);
        } catch (Exception e) {
            FirebaseCrash.report(e);
            // An unreadable stop hides the content and skips the header, the rows and the reload.
            view.findViewById(R.id.main_content).setVisibility(View.GONE);
            return;
        }
        View header = view.findViewById(R.id.header);
        // The click listener is set even when the header is hidden; a gone view gets no clicks.
        header.setVisibility(args.getBoolean(HEADER) ? View.VISIBLE : View.GONE);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), SummaryActivity.class);
                    intent.putExtra(SummaryActivity.TYPE, "STOP");
                    intent.putExtra(SummaryActivity.DATA, TransportUtils.MAPPER.writeValueAsString(stop));
                    startActivity(intent);
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                }
            }
        });
        // The stop from the arguments is drawn at once; a reload replaces it when the answer
        // arrives.
        showStop();
        if (args.getBoolean(RELOAD)) {
            // The fresh stop is posted as a StopEvent rather than drawn here, so it reaches
            // onStopEvent on the main thread.
            journeyPlannerService.getStop(stop.getGtfsId()).enqueue(new ServiceCallback<Result<StopData>>() {
                @Override
                public void onResponse(okhttp3.Call call, Result<StopData> result) {
                    if (result != null && result.getData() != null && result.getData().getStop() != null) {
                        bus.post(new StopEvent(Arrays.asList(result.getData().getStop())));
                    }
                }

                @Override
                public void onFailure(okhttp3.Call call, Throwable t) {
                    FirebaseCrash.report(t);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed. Posts made while paused, reload answers included, are not
        // delivered to this fragment.
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopEvent(StopEvent event) {
        for (Stop fetched : event.getStops()) {
            // Matched by GTFS id. The null check covers a failed parse, and a fetched stop without
            // an id never matches.
            if (stop != null && fetched.getGtfsId() != null && fetched.getGtfsId().equals(stop.getGtfsId())) {
                stop = fetched;
                showStop();
            }
        }
    }

    private void showStop() {
        View view = getView();
        // There is no view before onViewCreated or after the view is destroyed. An event arriving
        // then still updates stop but draws nothing.
        if (view == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.title)).setText(stop.getName() + (stop.getCode() != null ? " (" + stop.getCode() + ")" : ""));
        ((TextView) view.findViewById(R.id.subText)).setText(stop.getDesc());
        LinearLayout rows = view.findViewById(R.id.container);
        // Rows are rebuilt from scratch on each call, so redraws don't pile up.
        rows.removeAllViews();
        if (getArguments().getBoolean(DEPARTURES)) {
            // A missing list counts as empty.
            List<StoptimesWithoutPattern> times = Optional.fromNullable(stop.getStoptimesWithoutPatterns()).or(Arrays.<StoptimesWithoutPattern>asList());
            // With 10 departures, COUNT 3 gives 3 rows. No COUNT gives 10, since the default is
            // the list size. COUNT 20 also gives 10.
            int count = Math.min(times.size(), getArguments().getInt(COUNT, times.size()));
            for (int i = 0; i < count; i++) {
                StoptimesWithoutPattern time = times.get(i);
                Departure departure = time.toDeparture();
                int direction = 0;
                try {
                    // A direction id that doesn't parse is logged, and the direction stays 0.
                    direction = Integer.parseInt(time.getTrip().getDirectionId());
                } catch (Exception e) {
                    FirebaseCrash.log("DirectionId" + e);
                }
                addRow(rows, time.getTrip().getRoute(), time.getHeadsign(),
                        TransportUtils.HOUR_FORMAT_COLUMN.format(new Date(departure.getEpochTime())), direction);
            }
        } else if (stop.getPatterns() != null) {
            for (TripPattern pattern : stop.getPatterns()) {
                // Pattern rows have no time, and a missing direction id becomes 0.
                addRow(rows, pattern.getRoute(), pattern.getHeadsign(), "", Optional.fromNullable(pattern.getDirectionId()).or(0));
            }
        }
    }

    private void addRow(LinearLayout rows, final Route route, String headsign, String time, final int direction) {
        // Inflated against rows for its layout parameters but not attached; addView at the end
        // does that.
        View row = getLayoutInflater().inflate(R.layout.component_departure, rows, false);
        ((ImageView) row.findViewById(R.id.legIcon)).setImageResource(TransportUtils.getIcon(route));
        TextView label = row.findViewById(R.id.legText);
        label.setText(route.getShortName());
        // The color resource from TransportUtils is resolved with no theme.
        label.setTextColor(ResourcesCompat.getColor(getResources(), TransportUtils.getColor(route), null));
        ((TextView) row.findViewById(R.id.title)).setText(headsign);
        ((TextView) row.findViewById(R.id.startTime)).setText(time);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached, so a late tap does nothing.
                if (getActivity() != null) {
                    RequestActivity.startRequestLineActivity(getActivity(), route.getGtfsId(), direction);
                }
            }
        });
        rows.addView(row);
    }
}
