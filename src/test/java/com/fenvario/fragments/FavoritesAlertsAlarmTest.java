/*
 * Drives MainActivity's favorites, alerts and alarm tabs against the local Servers. State is set
 * up through FavoritesHistoryStore and AppSettings on the preferences file named .bussit, and
 * later asserts read that file to see what the app wrote. The screen helper opens a new
 * MainActivity on a chosen tab, and Screens.fragments digs nested child fragments out for the
 * checks. Alert polling is timed by advancing the main looper's clock with idleFor, while server
 * answers are waited for in real time with until and settle. The alarm tests schedule through
 * Alarm.setAlarm and then fire the saved intent by hand.
 */
package com.fenvario.fragments;

import static com.fenvario.Screens.fragments;
import static com.fenvario.Screens.text;
import static com.fenvario.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.fenvario.Alarm;
import com.fenvario.AlarmPopup;
import com.fenvario.MainActivity;
import com.fenvario.R;
import com.fenvario.Screens;
import com.fenvario.SearchActivity;
import com.fenvario.SummaryActivity;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.PointOfInterest;
import com.fenvario.geocode.Route;
import com.fenvario.geocode.RouteSearch;
import com.fenvario.model.Stop;
import com.fenvario.services.AppSettings;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.FavoritesHistoryStore;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FavoritesAlertsAlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final GeoCode home = new PointOfInterest("Mannerheimintie 5", "24.9404,60.1688");
    private final GeoCode work = new PointOfInterest("Fleminginkatu 10", "24.9501,60.1852");

    @Before
    public void servers() throws Exception {
        Screens.startServers();
    }

    /**
     * Each call builds a new store over the same preferences, so a read made after an app action
     * sees what the app wrote.
     */
    private FavoritesHistoryStore store() {
        return new FavoritesHistoryStore(app.getSharedPreferences(".bussit", Context.MODE_PRIVATE));
    }

    private AppSettings settings() {
        return new AppSettings(app.getSharedPreferences(".bussit", Context.MODE_PRIVATE));
    }

    /**
     * Selecting the tab and then idling the looper once lets that screen's fragment be created
     * before the caller looks for it.
     */
    private static MainActivity screen(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        until(() -> true);
        return main;
    }

    @Test
    public void favoritesScreen() throws Exception {
        // One favorite of each kind is stored, namely a route, an address, a line and a stop, and
        // the favorites screen shows each as its own child fragment.
        store().addFavoriteRoute(new Route(home, work));
        store().addFavoriteGeoCoding(work);
        com.fenvario.model.Route line = new com.fenvario.model.Route();
        line.setGtfsId("HSL:1055");
        line.setShortName("55");
        line.setMode("BUS");
        store().addFavoriteLine(line);
        Stop stop = new Stop();
        stop.setGtfsId("HSL:1111447");
        stop.setName("Hakaniemi");
        stop.setLat(60.1789);
        stop.setLon(24.9509);
        store().addFavoriteStop(stop);
        MainActivity main = screen(3);
        FavoritesFragment favorites = fragments(main.getSupportFragmentManager(), FavoritesFragment.class).get(0);
        assertEquals(1, fragments(favorites.getChildFragmentManager(), RouteSaveFragment.class).size());
        assertEquals(1, fragments(favorites.getChildFragmentManager(), LineSaveFragment.class).size());
        assertEquals(1, fragments(favorites.getChildFragmentManager(), StopSaveFragment.class).size());
        // Without the TEST_USER flag, the ad view has been given a request.
        assertNotNull(((AdView) favorites.getView().findViewById(R.id.adView)).getRequest());

        // Clicking a saved line opens SummaryActivity, and clicking the saved address opens
        // SearchActivity with that address as the TO end.
        fragments(favorites.getChildFragmentManager(), LineSaveFragment.class).get(0).getView().findViewById(R.id.main_content).performClick();
        assertEquals(SummaryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AddressFragment address = fragments(favorites.getChildFragmentManager(), AddressFragment.class).get(0);
        address.getView().findViewById(R.id.main_content).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(work, GeoCode.deserialize(search.getStringExtra("TO")));

        address.getView().findViewById(R.id.moreButton).performClick();
        // Choosing the address as the default destination is stored, and a fresh main screen's
        // route form then shows it in its To field.
        Screens.clickPopupItem(app.getString(R.string.default_to));
        assertEquals(work, store().getDefaultTo());
        MainActivity again = screen(0);
        RouteSearchFragment form = fragments(again.getSupportFragmentManager(), RouteSearchFragment.class).get(0);
        assertEquals("Fleminginkatu 10", text(form.getView().findViewById(R.id.to), R.id.text));

        // The first activity's favorites screen is used again: removing the address empties the
        // store, and after looping its fragment is gone.
        address.getView().findViewById(R.id.moreButton).performClick();
        Screens.clickPopupItem(app.getString(R.string.remove_favorite));
        assertTrue(store().getFavoriteGeoCodings().isEmpty());
        until(() -> fragments(favorites.getChildFragmentManager(), AddressFragment.class).isEmpty());

        ((FloatingActionButton) main.findViewById(R.id.fab)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The floating button, confirmed by the dialog's positive button, clears the remaining
        // route, line and stop both from the view and from the store.
        until(() -> fragments(favorites.getChildFragmentManager(), RouteSaveFragment.class).isEmpty());
        assertTrue(store().getFavoriteRoutes().isEmpty() && store().getFavoriteLines().isEmpty() && store().getFavoriteStops().isEmpty());
    }

    @Test
    public void noAdsForATestUser() {
        // commit writes synchronously, so the flag is already stored when the activity is built.
        app.getSharedPreferences(".bussit", Context.MODE_PRIVATE).edit().putBoolean("TEST_USER", true).commit();
        MainActivity main = screen(3);
        View ad = fragments(main.getSupportFragmentManager(), FavoritesFragment.class).get(0).getView().findViewById(R.id.adView);
        // A test user gets the ad view hidden and no ad request made.
        assertEquals(View.GONE, ad.getVisibility());
        assertNull(((AdView) ad).getRequest());
    }

    @Test
    public void alertsPolledEveryMinute() {
        MainActivity main = screen(0);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(5).select();
        AlertsFragment alerts = fragments(main.getSupportFragmentManager(), AlertsFragment.class).get(0);
        // an answer that comes before the screen listens is shown at the next poll, a minute later
        until(() -> {
            // Each pass that still lacks the two alerts moves the looper clock forward 61 seconds,
            // one poll interval plus a margin, so an answer that came before the screen listened
            // is picked up at the next poll.
            if (fragments(alerts.getChildFragmentManager(), AlertFragment.class).size() != 2) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            }
            return fragments(alerts.getChildFragmentManager(), AlertFragment.class).size() == 2;
        });
        // The tab title carries the number of shown alerts in brackets, and drops it once the list
        // is empty, as checked below.
        assertEquals("Alerts (2)", ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(5).getText().toString());
        assertEquals("55", text(fragments(alerts.getChildFragmentManager(), AlertFragment.class).get(0).getView(), R.id.legText));
        assertEquals(View.GONE, alerts.getView().findViewById(R.id.noAlertText).getVisibility());

        // polled again a minute later: the list is rebuilt from the new answer
        android.support.v4.app.FragmentTransaction clear = alerts.getChildFragmentManager().beginTransaction();
        // The shown alerts are removed by hand, so the wait below can only pass on a list rebuilt
        // by the next poll.
        for (AlertFragment shown : fragments(alerts.getChildFragmentManager(), AlertFragment.class)) {
            clear.remove(shown);
        }
        clear.commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        until(() -> fragments(alerts.getChildFragmentManager(), AlertFragment.class).size() == 2);
        // An empty AlertList handed in directly shows the no-alerts text and resets the title to
        // plain Alerts.
        alerts.onAlertResult(new com.fenvario.event.AlertEvent(new com.fenvario.model.AlertList(new java.util.ArrayList<>())));
        assertEquals(View.VISIBLE, alerts.getView().findViewById(R.id.noAlertText).getVisibility());
        assertEquals("Alerts", ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(5).getText().toString());
        ((FloatingActionButton) main.findViewById(R.id.fab)).performClick();
        // On the alerts tab, the floating button returns to the first tab.
        assertEquals(0, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void alertsPolledByTheShownScreenOnly() throws Exception {
        // Only requests whose body mentions alerts are counted, and every request is answered with
        // an empty alert list.
        AtomicInteger polls = new AtomicInteger();
        HttpServer router = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        router.createContext("/", exchange -> {
            if (new String(exchange.getRequestBody().readAllBytes()).contains("alerts")) {
                polls.incrementAndGet();
            }
            byte[] none = "{\"data\":{\"alerts\":[]}}".getBytes();
            exchange.sendResponseHeaders(200, none.length);
            exchange.getResponseBody().write(none);
            exchange.close();
        });
        router.start();
        // The router address is changed and the application's onCreate is run again before the
        // activity is built.
        System.setProperty("bussit.digitransit", "http://127.0.0.1:" + router.getAddress().getPort());
        try {
            app.onCreate();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // The screen polls once as it appears.
            until(() -> polls.get() == 1);
            // made again, as on rotation: only the new screen polls, once a minute
            main.recreate();
            // After recreate, the new activity polls once, bringing the count to two.
            until(() -> polls.get() == 2);
            Screens.settle(1000);
            // One looper minute, with a second of real time on each side for answers in flight,
            // must add exactly one poll, which makes three; a further poll from the replaced
            // activity would push the count above three.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            Screens.settle(1000);
            assertEquals(3, polls.get());
        } finally {
            router.stop(0);
        }
    }

    @Test
    public void theAlarmScreenAndTheAlarm() throws Exception {
        RouteSearch search = Screens.routeSearch();
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 2);
        // The first alarm is for the reversed route, from the destination back to the start.
        assertTrue(Alarm.setAlarm(app, soon, new RouteSearch(search.getItinerary(), search.getTo(), search.getFrom()), settings()));
        // a new alarm while one is pending: the scheduled alarm carries the new route
        assertTrue(Alarm.setAlarm(app, soon, search, settings()));
        // The PendingIntent of the next alarm scheduled with AlarmManager gives back the intent
        // that the receiver will get.
        Intent scheduled = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
        // That intent carries the forward route, so the second setAlarm replaced the pending one.
        assertEquals(search, RouteSearch.deserialize(scheduled.getStringExtra(AlarmPopup.ROUTE_SEARCH)));
        MainActivity main = screen(4);
        AlarmFragment alarm = fragments(main.getSupportFragmentManager(), AlarmFragment.class).get(0);
        // The alarm tab shows the pending alarm's date and its single route.
        assertEquals(View.VISIBLE, alarm.getView().findViewById(R.id.alarmDateText).getVisibility());
        assertEquals(1, fragments(alarm.getChildFragmentManager(), RouteFragment.class).size());
        ((FloatingActionButton) main.findViewById(R.id.fab)).performClick();
        // The floating button opens a date picker in the alarm screen's child fragment manager.
        until(() -> alarm.getChildFragmentManager().findFragmentByTag("FRAG_TAG_DATE_PICKER") != null);

        // Setting a date leads on to the time picker; Calendar's zero-based month is passed as it
        // is.
        alarm.onDateSet(null, soon.get(Calendar.YEAR), soon.get(Calendar.MONTH), soon.get(Calendar.DAY_OF_MONTH));
        until(() -> alarm.getChildFragmentManager().findFragmentByTag("FRAG_TAG_TIME_PICKER") != null);

        // Firing the saved intent by hand clears the stored alarm route, takes a wake lock and
        // starts AlarmPopup.
        new Alarm().onReceive(app, scheduled);
        assertNull(settings().getAlarmRoute());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        Intent popupIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmPopup.class.getName(), popupIntent.getComponent().getClassName());
        AlarmPopup popup = Robolectric.buildActivity(AlarmPopup.class, popupIntent).setup().get();
        // The popup vibrates until its route is clicked; that click stops the vibration, releases
        // the lock and opens SummaryActivity.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        fragments(popup.getSupportFragmentManager(), RouteFragment.class).get(0).getView().findViewById(R.id.routeSummary).performClick();
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(lock.isHeld());
        assertEquals(SummaryActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        // a later alarm takes the lock again
        new Alarm().onReceive(app, scheduled);
        // A second firing makes the latest wake lock held again.
        assertTrue(lock.isHeld());

        // The receiver has already cleared the stored alarm, and after setAlarm the screen hides
        // its cancel button.
        alarm.setAlarm();
        assertEquals(View.GONE, alarm.getView().findViewById(R.id.cancel_button).getVisibility());
    }

    @Test
    public void cancelTheAlarm() throws Exception {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 2);
        assertTrue(Alarm.setAlarm(app, soon, Screens.routeSearch(), settings()));
        MainActivity main = screen(4);
        AlarmFragment alarm = fragments(main.getSupportFragmentManager(), AlarmFragment.class).get(0);
        // The cancel button clears the stored alarm route and hides the route container.
        alarm.getView().findViewById(R.id.cancel_button).performClick();
        assertNull(settings().getAlarmRoute());
        assertEquals(View.GONE, alarm.getView().findViewById(R.id.routeContainer).getVisibility());
    }
}
