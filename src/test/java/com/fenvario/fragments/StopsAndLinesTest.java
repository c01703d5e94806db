/*
 * Drives the stop and line screens end to end under Robolectric. Each test builds a real activity,
 * types into or taps its views, waits with Screens.until for child fragments to appear, and checks
 * views, started intents and the favourites store. Setup starts the servers through Screens,
 * grants both location permissions and enables GPS, so that NearbyStopsFragment can receive the
 * fixes that moveTo feeds it. Some tests call a fragment's onResponse or onFailure by hand, or
 * point the bussit.digitransit property at a silent or failing local server, to reach the empty,
 * retry and error paths.
 */
package com.fenvario.fragments;

import static com.fenvario.Screens.fragments;
import static com.fenvario.Screens.text;
import static com.fenvario.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvario.MainActivity;
import com.fenvario.R;
import com.fenvario.RequestActivity;
import com.fenvario.Screens;
import com.fenvario.SummaryActivity;
import com.fenvario.model.Result;
import com.fenvario.model.Stop;
import com.fenvario.model.Stops;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class StopsAndLinesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed in setup to enable the GPS provider and in moveTo to deliver simulated fixes.
     */
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Clock for the simulated fixes: each moveTo adds one second, so every fix is newer than the
     * one before it.
     */
    private long time = System.currentTimeMillis();

    @Before
    public void servers() throws Exception {
        Screens.startServers();
        // Both location permissions are granted before any activity is built, so location access
        // is already allowed when the nearby stops screen starts.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private FavoritesHistoryStore store() {
        // A new instance on each call, over the same preferences file, so a test can seed
        // favourites before a screen exists and read them back after the screen removes them.
        return new FavoritesHistoryStore(app.getSharedPreferences(".bussit", Context.MODE_PRIVATE));
    }

    /**
     * Builds MainActivity fully set up and selects a top tab by index: the tests use 1 for the
     * stop screens and 2 for the line search.
     */
    private MainActivity screen(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        // The condition holds from the start, so this waits only as long as Screens.until does
        // before its first check.
        until(() -> true);
        return main;
    }

    private void moveTo(double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setAccuracy(10);
        here.setTime(time += 1000);
        // The main looper is idled one second before the realtime stamp is read, so the fix's
        // elapsed time moves forward along with its wall-clock time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(here);
    }

    /**
     * Builds the Hakaniemi stop with the given id; its coordinates are the last point
     * nearbyStopsWithTheirNextDepartures moves to.
     */
    private static Stop stop(String id) throws Exception {
        Stop stop = new Stop();
        stop.setGtfsId(id);
        stop.setName("Hakaniemi");
        stop.setCode("H2062");
        stop.setLat(60.1789);
        stop.setLon(24.9509);
        return stop;
    }

    @Test
    public void stopSearch() {
        MainActivity main = screen(1);
        StopSearchFragment search = fragments(main.getSupportFragmentManager(), StopSearchFragment.class).get(0);
        ((EditText) search.getView().findViewById(R.id.search).findViewById(R.id.text)).setText("kamppi");
        search.performAction();
        // The search answers asynchronously, so the row is read only once exactly one StopFragment
        // exists.
        until(() -> fragments(search.getChildFragmentManager(), StopFragment.class).size() == 1);
        StopFragment row = fragments(search.getChildFragmentManager(), StopFragment.class).get(0);
        assertEquals("Kamppi (H1250)", text(row.getView(), R.id.timeRange));
        assertEquals(4, ((LinearLayout) row.getView().findViewById(R.id.transportsContainer)).getChildCount());
        // Tapping the row should start SummaryActivity; the shadow records the intent rather than
        // launching it.
        row.getView().findViewById(R.id.main_content).performClick();
        assertEquals(SummaryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ((EditText) search.getView().findViewById(R.id.search).findViewById(R.id.text)).setText("H2062");
        search.performAction();
        // Searching by the code H2062 must find the stop whose name starts with Hakaniemi, so
        // codes are matched as well as names.
        until(() -> fragments(search.getChildFragmentManager(), StopFragment.class).size() == 1
                && text(fragments(search.getChildFragmentManager(), StopFragment.class).get(0).getView(), R.id.timeRange).startsWith("Hakaniemi"));

        ((EditText) search.getView().findViewById(R.id.search).findViewById(R.id.text)).setText("nowhere");
        search.performAction();
        until(() -> search.getView().findViewById(R.id.noResult).getVisibility() == View.VISIBLE);

        ((EditText) search.getView().findViewById(R.id.search).findViewById(R.id.text)).setText("");
        // Emptying the text, with no new action, switches back to the favourites and hides the
        // results.
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.favorites_container).getVisibility());
        assertEquals(View.GONE, search.getView().findViewById(R.id.result_container).getVisibility());
    }

    /** A call that was never sent, for an answer delivered by hand on the main thread. */
    private static okhttp3.Call unsentCall() {
        // The request is only built and never executed; it fills the call argument when onResponse
        // or onFailure is called directly.
        return new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url("http://127.0.0.1:9/").build());
    }

    @Test
    public void aFailedStopSearchIsRetriedThreeTimes() {
        // Points searches at a local address the test expects to fail, so the retry counter has to
        // reach three before the no-result view shows.
        System.setProperty("bussit.digitransit", "http://127.0.0.1:9");
        MainActivity main = screen(1);
        StopSearchFragment search = fragments(main.getSupportFragmentManager(), StopSearchFragment.class).get(0);
        ((EditText) search.getView().findViewById(R.id.search).findViewById(R.id.text)).setText("kamppi");
        search.performAction();
        until(() -> search.getView().findViewById(R.id.noResult).getVisibility() == View.VISIBLE);
        assertEquals(3, search.retry);
    }

    @Test
    public void stopSearchAnsweredOnTheMainThread() throws Exception {
        // the router takes the searches and never answers: the answers come by hand, on the main thread
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // Port 0 binds a free port and the socket is never accepted from, so connections can
            // open but no reply ever comes back.
            System.setProperty("bussit.digitransit", "http://127.0.0.1:" + silent.getLocalPort());
            MainActivity main = screen(1);
            StopSearchFragment search = fragments(main.getSupportFragmentManager(), StopSearchFragment.class).get(0);
            ((EditText) search.getView().findViewById(R.id.search).findViewById(R.id.text)).setText("nowhere");
            search.performAction();
            // An answer with an empty stops list, parsed with the app's own MAPPER, should show
            // the no-result view and hide the progress bar.
            search.onResponse(unsentCall(), TransportUtils.MAPPER.readValue("{\"data\":{\"stops\":[]}}", new TypeReference<Result<Stops>>() {}));
            assertEquals(View.VISIBLE, search.getView().findViewById(R.id.noResult).getVisibility());
            assertEquals(View.GONE, search.getView().findViewById(R.id.progressBar).getVisibility());
            // the last failure of a search
            search.performAction();
            // Setting retry to 3 makes the next failure count as the last one, so it ends in the
            // no-result view.
            search.retry = 3;
            search.onFailure(unsentCall(), new java.io.IOException("refused"));
            assertEquals(View.VISIBLE, search.getView().findViewById(R.id.noResult).getVisibility());
        }
    }

    @Test
    public void nearbyStopsWithTheirNextDepartures() {
        MainActivity main = screen(1);
        // Starting point: three nearby stops are expected, each listing five departures.
        moveTo(60.1709, 24.9440);
        until(() -> fragments(main.getSupportFragmentManager(), NearbyStopsFragment.class).size() == 1
                && fragments(fragments(main.getSupportFragmentManager(), NearbyStopsFragment.class).get(0).getChildFragmentManager(), DeparturesFragment.class).size() == 3);
        NearbyStopsFragment nearby = fragments(main.getSupportFragmentManager(), NearbyStopsFragment.class).get(0);
        for (DeparturesFragment stop : fragments(nearby.getChildFragmentManager(), DeparturesFragment.class)) {
            assertEquals(5, ((LinearLayout) stop.getView().findViewById(R.id.container)).getChildCount());
        }
        // 250 m away within a minute: no new fetch, so Ylioppilastalo (now 520 m away) stays
        moveTo(60.1709, 24.9485);
        until(() -> true);
        assertTrue(nearby.getChildFragmentManager().findFragmentByTag("HSL:1020201") != null);
        // 430 m from the last fetch, at Kaisaniemenpuisto: Rautatientori and Kaisaniemenpuisto stay, each once
        moveTo(60.1745, 24.9469);
        until(() -> nearby.getChildFragmentManager().findFragmentByTag("HSL:1020201") == null);
        assertEquals(2, fragments(nearby.getChildFragmentManager(), DeparturesFragment.class).size());
        // These are the coordinates from stop(), so only that stop, tagged with the id
        // HSL:1111447, should remain.
        moveTo(60.1789, 24.9509);
        until(() -> fragments(nearby.getChildFragmentManager(), DeparturesFragment.class).size() == 1
                && nearby.getChildFragmentManager().findFragmentByTag("HSL:1111447") != null);
    }

    @Test
    public void aStopsDeparturesAndLines() throws Exception {
        // The stop travels as JSON written with the shared MAPPER, with TYPE set to STOP.
        Intent intent = new Intent(app, SummaryActivity.class).putExtra("TYPE", "STOP")
                .putExtra("DATA", TransportUtils.MAPPER.writeValueAsString(stop("HSL:1111447")));
        SummaryActivity details = Robolectric.buildActivity(SummaryActivity.class, intent).setup().get();
        // Two departure lists are expected: the first must fill with ten rows, and the second,
        // checked next, lists the stop's lines.
        until(() -> fragments(details.getSupportFragmentManager(), DeparturesFragment.class).size() == 2
                && ((LinearLayout) fragments(details.getSupportFragmentManager(), DeparturesFragment.class).get(0).getView().findViewById(R.id.container)).getChildCount() == 10);
        LinearLayout lines = fragments(details.getSupportFragmentManager(), DeparturesFragment.class).get(1).getView().findViewById(R.id.container);
        until(() -> lines.getChildCount() == 6);
        assertEquals("55", text(lines.getChildAt(0), R.id.legText));
    }

    @Test
    public void favoriteStops() throws Exception {
        // The favourite is stored before MainActivity is built, so the favourites list can show it
        // when its tab opens.
        store().addFavoriteStop(stop("HSL:1111447"));
        MainActivity main = screen(1);
        ((TabLayout) fragments(main.getSupportFragmentManager(), NearbyAndFavoriteStopsFragment.class).get(0).getView().findViewById(R.id.tabs)).getTabAt(1).select();
        until(() -> fragments(main.getSupportFragmentManager(), FavoriteStopsFragment.class).size() == 1);
        FavoriteStopsFragment favorites = fragments(main.getSupportFragmentManager(), FavoriteStopsFragment.class).get(0);
        until(() -> fragments(favorites.getChildFragmentManager(), StopFragment.class).size() == 1);
        fragments(favorites.getChildFragmentManager(), StopFragment.class).get(0).getView().findViewById(R.id.moreButton).performClick();
        Screens.clickPopupItem(app.getString(R.string.remove_favorite));
        // Removal is checked both in a fresh store and in the list, which must become empty.
        assertTrue(store().getFavoriteStops().isEmpty());
        until(() -> fragments(favorites.getChildFragmentManager(), StopFragment.class).isEmpty());
    }

    @Test
    public void lineSearchAndFavoriteLines() throws Exception {
        MainActivity main = screen(2);
        LineSearchFragment search = fragments(main.getSupportFragmentManager(), LineSearchFragment.class).get(0);
        EditText text = search.getView().findViewById(R.id.search).findViewById(R.id.text);
        // emptying the text drops the running search: the favourites stay shown
        text.setText("55");
        search.performAction();
        text.setText("");
        // Gives the dropped search time to answer; the result container must still be hidden
        // afterwards.
        Screens.settle(2000);
        assertEquals(View.GONE, search.getView().findViewById(R.id.result_container).getVisibility());
        text.setText("55");
        search.performAction();
        until(() -> fragments(search.getChildFragmentManager(), LineFragment.class).size() == 1);
        LineFragment row = fragments(search.getChildFragmentManager(), LineFragment.class).get(0);
        assertEquals("55", text(row.getView(), R.id.label));
        row.getView().findViewById(R.id.main_content).performClick();
        // The intent is kept: its DATA carries the clicked route, which is stored as a favourite
        // line below.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("LINE", opened.getStringExtra("TYPE"));
        text.setText("metro");
        search.performAction();
        until(() -> fragments(search.getChildFragmentManager(), LineFragment.class).size() == 1
                && text(fragments(search.getChildFragmentManager(), LineFragment.class).get(0).getView(), R.id.label).equals("M1"));

        store().addFavoriteLine(TransportUtils.MAPPER.readValue(opened.getStringExtra("DATA"), com.fenvario.model.Route.class));
        text.setText("");
        // Called by hand after the favourite is stored and the text emptied, before waiting for
        // the favourite row to appear.
        search.onScreen();
        FavoriteLinesFragment favorites = fragments(search.getChildFragmentManager(), FavoriteLinesFragment.class).get(0);
        favorites.onScreen();
        until(() -> fragments(favorites.getChildFragmentManager(), LineFragment.class).size() == 1);
        fragments(favorites.getChildFragmentManager(), LineFragment.class).get(0).getView().findViewById(R.id.moreButton).performClick();
        Screens.clickPopupItem(app.getString(R.string.remove_favorite));
        assertTrue(store().getFavoriteLines().isEmpty());
        until(() -> fragments(favorites.getChildFragmentManager(), LineFragment.class).isEmpty());
    }

    /**
     * Opens RequestActivity with a type, an id and direction 1; the caller then inspects which
     * activity, if any, it started.
     */
    private RequestActivity request(String type, String id) {
        Intent intent = new Intent(app, RequestActivity.class).putExtra(RequestActivity.TYPE, type)
                .putExtra(RequestActivity.QUERY, id).putExtra(RequestActivity.DIRECTION, 1);
        RequestActivity request = Robolectric.buildActivity(RequestActivity.class, intent).setup().get();
        // Waits until the activity finishes, whether or not it has started a next screen.
        until(request::isFinishing);
        return request;
    }

    @Test
    public void openByIdAndRetryOnce() throws Exception {
        Intent stop = shadowOf(request(RequestActivity.STOP, "HSL:1111447")).getNextStartedActivity();
        assertEquals("HSL:1111447", TransportUtils.MAPPER.readValue(stop.getStringExtra("DATA"), Stop.class).getGtfsId());
        Intent line = shadowOf(request(RequestActivity.LINE, "HSL:1002")).getNextStartedActivity();
        // The requested direction 1 is passed on; 0 is what getIntExtra returns if the extra is
        // missing.
        assertEquals(1, line.getIntExtra("DIRECTION", 0));
        SummaryActivity details = Robolectric.buildActivity(SummaryActivity.class, line).setup().get();
        // direction 1 runs from Pasila to Kamppi
        assertEquals("Pasila", text(fragments(details.getSupportFragmentManager(), LineContentFragment.class).get(0).getView(), R.id.title));
        // An unknown stop id finishes without starting anything.
        assertNull(shadowOf(request(RequestActivity.STOP, "HSL:0")).getNextStartedActivity());

        AtomicInteger hits = new AtomicInteger();
        // Binds a free local port, counts every request and answers each with status 500 and a
        // short body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] error = "Internal Server Error".getBytes();
            exchange.sendResponseHeaders(500, error.length);
            exchange.getResponseBody().write(error);
            exchange.close();
        });
        failing.start();
        System.setProperty("bussit.digitransit", "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            // Application.onCreate runs again after the property points at the failing server,
            // before the next request is made.
            RuntimeEnvironment.getApplication().onCreate();
            // With four sends per call and one retry, the failing server sees 4 × 2 = 8 requests.
            assertNull(shadowOf(request(RequestActivity.LINE, "HSL:1002")).getNextStartedActivity());
            // each call is sent four times by the client's interceptor; the failed call is retried once
            assertEquals(8, hits.get());
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            failing.stop(0);
        }
    }
}
