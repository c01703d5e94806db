/*
 * Shows journey options between two endpoints and lets the user page through them, swap the
 * endpoints, refresh the search or change its time. Endpoints come serialized in the launching
 * intent or in the saved state. searchRoute first resolves any my-location endpoint, waiting up to
 * LOCATION_TIMEOUT for a fix, then enqueues a planner call. The response is merged into
 * routeSearchEvent and posted on the event bus, and displayRoutes, subscribed on the main thread,
 * rebuilds one RouteFragment per itinerary. The button handlers, lifecycle methods and callbacks
 * share departure, date, from, to, routeSearchEvent, retry and waitingForLocation, and each
 * handler adjusts these fields before it calls searchRoute.
 */
package com.fenvario;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManagerIndices;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.event.GeoCodeHolder;
import com.fenvario.event.RouteSearchEvent;
import com.fenvario.fragments.JourneyTimePickerFragment;
import com.fenvario.fragments.RouteFragment;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.ReverseLocation;
import com.fenvario.geocode.Route;
import com.fenvario.model.Itinerary;
import com.fenvario.model.PlanContainer;
import com.fenvario.model.Result;
import com.fenvario.services.AdsHelper;
import com.fenvario.services.AppSettings;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.services.ServiceCall;
import com.fenvario.services.ServiceCallback;
import com.fenvario.utils.LocationListenerActivity;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Ordering;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends LocationListenerActivity implements JourneyTimePickerFragment.DepartureTimePickedListener, ServiceCallback<Result<PlanContainer>> {

    /**
     * True when date is a departure time, false when it is an arrival time; the picker and the
     * previous and next buttons set it together with date.
     */
    private boolean departure;
    /**
     * Chosen search time, passed to the planner as is; the refresh button resets it to null.
     */
    private Calendar date;
    private GeoCode from;
    private GeoCode to;
    /**
     * Set while a search is paused for a location fix. searchRoute returns early while it is set,
     * and both onLocationResolved and the timeout task check and clear it, so only the first of
     * them acts.
     */
    private volatile boolean waitingForLocation;
    /**
     * Itineraries gathered so far. Null means there are no results yet, so onResume starts a
     * search and onResponse begins a new set instead of appending.
     */
    private RouteSearchEvent routeSearchEvent;
    private Handler handler = new Handler();
    /**
     * Posted on handler with LOCATION_TIMEOUT (30000 ms, or 30 seconds) each time searchRoute
     * starts waiting for a location.
     */
    private LocationTimeoutTask locationTimeOut = new LocationTimeoutTask();
    private static final int LOCATION_TIMEOUT = 30000;

    /**
     * Request in flight; a new search cancels it, and the isCanceled checks in the callbacks then
     * ignore its late results.
     */
    private ServiceCall<Result<PlanContainer>> call;
    /**
     * Keys for the saved state. FROM, TO and DATE are also intent extra keys, but DATE holds a
     * Calendar in the intent and a long of milliseconds in the saved state.
     */
    private static final String DEPARTURE_KEY = "DEPARTURE_KEY";
    private static final String FRAG_TAG_TIME_PICKER = "FRAG_TAG_TIME_PICKER";
    private static final String FROM = "FROM";
    private static final String TO = "TO";
    private static final String DATE = "DATE";
    public static final String ROUTES = "ROUTES";
    /**
     * Count of automatic retries after failures; onFailure retries while it is below 5. The swap,
     * picker and dialog handlers and onResume reset it.
     */
    int retry = 0;

    @Inject
    FavoritesHistoryStore storageService;

    @Inject
    AdsHelper adService;

    @Inject
    AppSettings settingsService;

    /**
     * Runs on the main thread when a location is resolved. The timeout is cancelled first, so no
     * dialog follows a fix. If no search is waiting, the event is ignored; otherwise my-location
     * endpoints take myGeoCode, location updates stop and the paused search runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationResolved(GeoCodeHolder ev) {
        try {
            handler.removeCallbacks(locationTimeOut);
        } catch (Exception ex){ FirebaseCrash.report(ex); }
        if (!waitingForLocation) {
            return;
        }
        setMyGeoCode();
        if (waitingForLocation) {
            waitingForLocation = false;
            locationService.removeLocationListener(this, this);
            searchRoute();
        }
    }

    /**
     * Writes myGeoCode into each endpoint that is a my-location placeholder; other endpoints are
     * left as they are.
     */
    private void setMyGeoCode() {
        if (from instanceof ReverseLocation) {
            ((ReverseLocation) from).setReverseLocation(myGeoCode);
        }

        if (to instanceof ReverseLocation) {
            ((ReverseLocation) to).setReverseLocation(myGeoCode);
        }
    }

    /**
     * A fresh start reads the endpoints, direction and optional time from the intent, while a
     * recreated activity reads them from the saved state. The intent's direction key is
     * "DEPARTURE", not DEPARTURE_KEY, and it defaults to departing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ((BussitApplication) getApplication()).getJourneyPlannerComponent().inject(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.routes));
        if (savedInstanceState == null) {
            try {
                from = GeoCode.deserialize(getIntent().getStringExtra(FROM));
                to = GeoCode.deserialize(getIntent().getStringExtra(TO));
                departure = getIntent().getBooleanExtra("DEPARTURE", true);
                // Recording the recent route is best effort; a failure is reported but does not
                // stop the search.
                try {
                    storageService.addRecentRoute(new Route(from, to));
                } catch (Exception e) {FirebaseCrash.report(e);}
            } catch (Exception e) {
                FirebaseCrash.report(e);
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return;
            }
            if (getIntent().hasExtra(DATE)) {
                date = (Calendar) getIntent().getSerializableExtra(DATE);
            }
        } else {
            restoreState(savedInstanceState);
        }
        // Cleared so that the first searchRoute, run from onResume, is not skipped.
        waitingForLocation = false;
        setTitleBar();

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current direction and, if one is set, the current search
                // time; it reports back through onDepartureTimePicked.
                JourneyTimePickerFragment timeFragment = new JourneyTimePickerFragment().setDeparture(departure).setDepartureTimePickerListener(SearchActivity.this).setForced24hFormat();

                if (date != null) {
                    timeFragment.setDate(date);
                }

                timeFragment.show(getSupportFragmentManager(), FRAG_TAG_TIME_PICKER);
            }
        });
        // Shown once the automatic retries run out. It brings back the progress bar and searches
        // with the current settings, leaving retry as it is.
        findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                findViewById(R.id.retry_button).setVisibility(View.GONE);
                searchRoute();
            }
        });
        adService.initializeAds(this);
    }

    /**
     * Shows both endpoints, using the my-location label for placeholders, and binds the swap,
     * previous, refresh and next buttons. It runs again after a swap and after state is restored,
     * and each call replaces the earlier listeners. Any exception, such as one from a null
     * endpoint, is only reported.
     */
    public void setTitleBar(){
        try {
            String f = from instanceof ReverseLocation ? getString(R.string.my_location):from.getFullText();
            String d = to instanceof ReverseLocation ? getString(R.string.my_location):to.getFullText();
            ((TextView) findViewById(R.id.fromText)).setText(f);
            ((TextView) findViewById(R.id.toText)).setText(d);
            findViewById(R.id.swapButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the endpoints, relabels the bar and searches again with a fresh retry
                    // budget. Dropping the event makes the response replace the old direction's
                    // routes instead of appending to them.
                    GeoCode tmp = from;
                    from = to;
                    to = tmp;
                    setTitleBar();
                    retry = 0;
                    routeSearchEvent = null;
                    searchRoute();
                }
            });
            findViewById(R.id.prevButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (routeSearchEvent == null) {
                        return;
                    }

                    // Routes sorted by end time give the earliest arrival first. If the earliest
                    // arrival is 09:10, date becomes 09:09 and the search switches to arrival
                    // mode. routeSearchEvent is kept, so onResponse appends the new routes to
                    // those shown.
                    List<Itinerary> itenaries = getSortedRoutes(routeSearchEvent, true);
                    if (itenaries.size() > 0) {
                        date = Calendar.getInstance();
                        date.setTimeInMillis(itenaries.get(0).getEndTime());
                        date.add(Calendar.MINUTE, -1);
                    }
                    // With no itineraries, date keeps its value and only the direction switches to
                    // arrival.
                    departure = false;
                    searchRoute();
                }
            });
            findViewById(R.id.refreshButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a new result set with no chosen time, departing. Clearing the
                    // resolved locations makes searchRoute fill them again from myGeoCode, or wait
                    // for a fix if there is none.
                    date = null;
                    departure = true;
                    routeSearchEvent = null;
                    clearMyLocations();
                    searchRoute();
                }
            });
            findViewById(R.id.forwButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (routeSearchEvent == null) {
                        return;
                    }
                    // Routes sorted by start time give the latest departure last. If the latest
                    // start is 08:40, date becomes 08:41 and the search departs from then, with
                    // the results appended to the current ones.
                    List<Itinerary> itenaries = getSortedRoutes(routeSearchEvent, false);
                    if (itenaries.size() > 0) {
                        date = Calendar.getInstance();
                        date.setTimeInMillis(itenaries.get(itenaries.size() - 1).getStartTime());
                        date.add(Calendar.MINUTE, 1);
                    }
                    departure = true;
                    searchRoute();
                }
            });
        } catch (Exception ex){FirebaseCrash.report(ex);}
    }


    /**
     * Nulls the resolved location of each my-location endpoint, so the next searchRoute has to
     * resolve it again.
     */
    private void clearMyLocations() {
        if (from instanceof ReverseLocation) {
            ((ReverseLocation) from).setReverseLocation(null);
        }

        if (to instanceof ReverseLocation) {
            ((ReverseLocation) to).setReverseLocation(null);
        }
    }

    /**
     * Returns a sorted copy and leaves the event's list untouched; end selects ascending end time,
     * otherwise the order is ascending start time.
     */
    private List<Itinerary> getSortedRoutes(RouteSearchEvent routes, boolean end) {
        List<Itinerary> routeList = routes.getItineraries();
        return Ordering.from((Itinerary l, Itinerary l2) -> end ? l.getEndTime().compareTo(l2.getEndTime()) : l.getStartTime().compareTo(l2.getStartTime())).sortedCopy(routeList);
    }


    /**
     * Location updates are dropped unless a search is waiting for them. A picker still held by the
     * fragment manager gets this instance as its listener again. A search starts only when there
     * are no results, so routes restored from saved state appear without a new request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!waitingForLocation) {
            locationService.removeLocationListener(this, this);
        }

        JourneyTimePickerFragment pickerFrag = (JourneyTimePickerFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_TIME_PICKER);
        if (pickerFrag != null) {
            pickerFrag.setDepartureTimePickerListener(this);
        }
        if (routeSearchEvent == null) {
            retry = 0;
            searchRoute();
        }
    }

    /**
     * The picker is dismissed before saving, so it is not restored with the activity. The method
     * stores the direction, the time in milliseconds, the serialized endpoints and the itineraries
     * as Jackson JSON. If any value fails to serialize, the failure is reported and that value is
     * left out.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (getSupportFragmentManager() != null) {
            // Remove timer picker, if there is one
            JourneyTimePickerFragment timePicker = (JourneyTimePickerFragment) getSupportFragmentManager().findFragmentByTag(SearchActivity.FRAG_TAG_TIME_PICKER);
            if (timePicker != null) {
                timePicker.dismiss();
            }
        }
        super.onSaveInstanceState(outState);
        outState.putBoolean(DEPARTURE_KEY, departure);

        if (date != null) {
            outState.putLong(DATE, date.getTimeInMillis());
        }

        if (from != null) {
            try {
                outState.putString(FROM, from.serialize());
            } catch (Exception ex) {FirebaseCrash.report(ex);}
        }
        if (to != null) {
            try {
                outState.putString(TO, to.serialize());
            } catch (Exception ex) {FirebaseCrash.report(ex);}
        }
        if (routeSearchEvent != null) {
            try {
                String routeString = TransportUtils.MAPPER.writeValueAsString(routeSearchEvent.getItineraries());
                outState.putString(ROUTES, routeString);
            } catch (Exception ex) {FirebaseCrash.report(ex);}
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // restoreState runs here and also from onCreate when the activity is recreated.
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    /**
     * Reads each value only when its key is present, so a missing key keeps the current field.
     * Restored itineraries become a new routeSearchEvent and are displayed at once, which makes
     * onResume skip the search. setTitleBar runs last so the labels match the restored endpoints.
     */
    private void restoreState(Bundle savedInstanceState){
        departure = savedInstanceState.getBoolean(DEPARTURE_KEY, true);

        if (savedInstanceState != null && savedInstanceState.containsKey(DATE)) {
            long dateMills = savedInstanceState.getLong(DATE);
            date = Calendar.getInstance();
            date.setTimeInMillis(dateMills);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(FROM)) {
            try {
                from = GeoCode.deserialize(savedInstanceState.getString(FROM));
            }catch (Exception ex) {FirebaseCrash.report(ex);}
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(TO)) {
            try {
                to = GeoCode.deserialize(savedInstanceState.getString(TO));
            }catch (Exception ex) {FirebaseCrash.report(ex);}
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(ROUTES)) {

            try {
                String routeString = savedInstanceState.getString(ROUTES);
                List<Itinerary> routes = TransportUtils.MAPPER.readValue(routeString, new TypeReference<List<Itinerary>>(){});
                routeSearchEvent = new RouteSearchEvent(routes);
                displayRoutes(routeSearchEvent);
            }catch (Exception ex) {FirebaseCrash.report(ex);}

        }
        setTitleBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling marks the call so any callback still delivered is ignored. The location
        // timeout is dropped too, so it shows no dialog for this activity.
        if (call != null) {
            call.cancel();
        }
        handler.removeCallbacks(locationTimeOut);

        try{
            locationService.unregister(this);
        } catch (Exception ex){FirebaseCrash.log("LocationListenerActivity"+ex);}
    }


    /**
     * Runs LOCATION_TIMEOUT after waiting began. If the search is still waiting, it stops waiting
     * and, unless the activity is finishing, shows a dialog. The dialog's retry button resets
     * retry and calls searchRoute, which waits again while myGeoCode is still null.
     */
    private class LocationTimeoutTask implements Runnable {

        @Override
        public void run() {
            if (waitingForLocation) {
                waitingForLocation = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            try {
                                Location lastKnown = locationService.getLastKnowLocation(SearchActivity.this);
                                AlertDialog.Builder alert = new AlertDialog.Builder(SearchActivity.this).setMessage(getString(R.string.location_could_not_be_found)).setTitle(getString(R.string.warning)).setCancelable(true).setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        retry = 0;
                                        searchRoute();
                                    }
                                });

                                // The last-known-location option is offered only when a previous
                                // fix exists. It takes that fix as my location and waits again, so
                                // the normal resolution path proceeds.
                                if (lastKnown != null) {
                                    alert.setPositiveButton(R.string.user_lastknown_location, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            retry = 0;
                                            myGeoCode = new ReverseLocation(lastKnown);
                                            waitingForLocation = true;
                                            onLocationResolved(new GeoCodeHolder(myGeoCode));
                                        }
                                    });
                                }

                                alert.create().show();
                            } catch (Exception ex) {FirebaseCrash.report(ex);}
                        }
                    }
                });
            }
        }
    }

    /**
     * Every search first hides the results and shows the progress bar. It returns at once if a
     * search is already waiting for a location. It also returns if a my-location endpoint is
     * unresolved and there is no myGeoCode, after starting location updates and the timeout.
     * Otherwise the previous call is cancelled and a new one is enqueued with this activity as its
     * callback.
     */
    public void searchRoute() {

        setContainerVisible(false);
        if (waitingForLocation) {
            return;
        }

        if ((from instanceof ReverseLocation && ((ReverseLocation) from).getReverseLocation() == null) || (to instanceof ReverseLocation && ((ReverseLocation) to).getReverseLocation() == null)) {
            if (myGeoCode == null) {
                waitingForLocation = true;
                locationService.addLocationListener(this, this);
                handler.postDelayed(locationTimeOut, LOCATION_TIMEOUT);
                return ;
            }
            setMyGeoCode();
        }

        if (call != null) {
            call.cancel();
        }

        findViewById(R.id.retry_button).setVisibility(View.GONE);
        call = journeyPlannerService.getRoutes(from, to, date, departure, settingsService);
        call.enqueue(this);
    }

    /**
     * A picked time starts a new result set with a fresh retry count.
     */
    @Override
    public void onDepartureTimePicked(Calendar date, boolean departure) {
        this.date = date;
        this.departure = departure;
        retry = 0;
        routeSearchEvent = null;
        searchRoute();
    }

    /**
     * Entry point for other screens. The endpoints are serialized into the intent and the time is
     * attached only when one is given. If serialization fails, the activity is not started and the
     * error is only reported.
     */
    public static void startSearchActivity(Context ctx, GeoCode from, GeoCode to, Calendar date, boolean departure) {
        Intent i = new Intent(ctx, SearchActivity.class);
        try {
            i.putExtra(FROM, from.serialize());
            i.putExtra(TO, to.serialize());
            if (date != null) {
                i.putExtra(DATE, date);
            }
            i.putExtra("DEPARTURE", departure);
            ctx.startActivity(i);
        } catch (Exception e) {FirebaseCrash.report(e);}
    }

    /**
     * When visible is true it shows the results, hides the progress bar and retry button, then
     * scrolls; when false it shows the progress bar and hides the results.
     */
    private void setContainerVisible(boolean visible) {
        findViewById(R.id.container).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.progressBar).setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible) {
            findViewById(R.id.retry_button).setVisibility(View.GONE);
            scroll();
        }
    }

    /**
     * Scrolls once, after the next layout pass, when the new fragments' positions are known. With
     * 10 children it scrolls to the top of child 4; with fewer than 6 it does not scroll. The
     * listener removes itself in finally, using the older method name below API 16.
     */
    public void scroll() {
        try {
            findViewById(R.id.main_content).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    try {

                        int pos = ((LinearLayout) findViewById(R.id.container)).getChildCount() - 6;
                        if (pos >= 0) {
                            View childAt = ((LinearLayout) findViewById(R.id.container)).getChildAt(pos);
                            ((NestedScrollView) findViewById(R.id.scrollView)).scrollTo(0, childAt.getTop());
                        }
                    } catch (Exception ex) {
                        FirebaseCrash.report(ex);
                    } finally {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                findViewById(R.id.main_content).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                findViewById(R.id.main_content).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        } catch (Exception ex) {FirebaseCrash.report(ex);}
                    }
                }
            });
        } catch (Exception ex) { FirebaseCrash.report(ex); }
    }

    /**
     * Ignores cancelled calls and null responses. The first response creates routeSearchEvent, and
     * later ones, from the previous or next buttons, append to it. Posting the event makes
     * displayRoutes run on the main thread, whichever thread delivered the response. A success
     * resets retry.
     */
    @Override
    public void onResponse(okhttp3.Call originalCall, Result<PlanContainer> response) {
        if (!originalCall.isCanceled()) {
            if (response != null) {
                if (routeSearchEvent == null) {
                    routeSearchEvent = new RouteSearchEvent(response.getData().getPlan().getItineraries());
                } else {
                    routeSearchEvent.addRoutes(response.getData().getPlan().getItineraries());
                }
                bus.post(routeSearchEvent);
                retry = 0;
            }
        }
    }

    /**
     * Removes all fragments, then adds one RouteFragment per itinerary in a single transaction.
     * Departing searches sort by ascending end time and arrival searches by descending end time,
     * so end times 9:00 and 9:20 appear as 9:00, 9:20 or as 9:20, 9:00. An itinerary that throws
     * is skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void displayRoutes(RouteSearchEvent ev) {
        removeFragments();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        List<Itinerary> routeList = ev.getItineraries();
        routeList = Ordering.from((Itinerary l, Itinerary l2) -> (departure?1:-1) * l.getEndTime().compareTo(l2.getEndTime())).sortedCopy(routeList);
        for (final Itinerary route : routeList) {
            try {
                TransportUtils.setOriginAndDestination(route, from, to);
                transaction.add(R.id.container, RouteFragment.newInstance(route, from, to));
            } catch (Exception e) { FirebaseCrash.report(e);}
        }
        // commitNow attaches the fragments before setContainerVisible starts the scroll that
        // counts the container's children.
        transaction.commitNow();
        setContainerVisible(true);
    }

    /**
     * Removes every fragment the manager holds, skipping null entries, then calls
     * FragmentManagerIndices.reorderIndices on the manager.
     */
    private void removeFragments() {
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        if (frags != null && frags.size() > 0) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment f : frags) {
                if (f != null) {
                    transaction.remove(f);
                }
            }
            transaction.commitNow();
        }
        FragmentManagerIndices.reorderIndices(getSupportFragmentManager());
    }

    /**
     * Ignores cancelled calls. The first 5 failures in a row are retried automatically; once retry
     * is 5, the next failure hides the progress bar and shows the retry button on the UI thread.
     */
    @Override
    public void onFailure(okhttp3.Call originalCall, Throwable t) {
        if (!originalCall.isCanceled()) {
            if (retry < 5) {
                retry++;
                searchRoute();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        findViewById(R.id.retry_button).setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_route, menu);
        return true;
    }

    /**
     * Home closes the screen. The favourite action stores the current endpoints as a favourite
     * route and confirms this with a snackbar anchored at the floating button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_favorite:
                storageService.addFavoriteRoute(new Route(from, to));
                Snackbar.make(findViewById(R.id.fab), getString(R.string.route_added_favorite), Snackbar.LENGTH_LONG).show();
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }
}
