/*
 * Drives journey planning under Robolectric: the route form in MainActivity, address search in
 * AddressSelectActivity and results in SearchActivity. It covers paging, direction swap,
 * favourites, recent routes, shortcuts, waiting for a location, retries and ads. Each test first
 * starts the servers and grants location permission. Saved routes, addresses and settings are read
 * back from the ".bussit" preferences through FavoritesHistoryStore and AppSettings. Two tests
 * point bussit.digitransit at loopback port 9 so that requests fail.
 */
package com.fenvario;

import static com.fenvario.Screens.fragments;
import static com.fenvario.Screens.text;
import static com.fenvario.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvario.fragments.AddressFragment;
import com.fenvario.fragments.JourneyTimePickerFragment;
import com.fenvario.fragments.RecentAddressesFragment;
import com.fenvario.fragments.RouteFragment;
import com.fenvario.fragments.RouteSaveFragment;
import com.fenvario.fragments.RouteSearchFragment;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.PointOfInterest;
import com.fenvario.geocode.ReverseLocation;
import com.fenvario.geocode.Route;
import com.fenvario.services.AppSettings;
import com.fenvario.services.FavoritesHistoryStore;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JourneyPlanningTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Coordinates are written longitude first, the order of GeoCode's coordinate string.
     */
    private final GeoCode home = new PointOfInterest("Mannerheimintie 5", "24.9404,60.1688");
    private final GeoCode work = new PointOfInterest("Fleminginkatu 10", "24.9501,60.1852");

    @Before
    public void servers() throws Exception {
        Screens.startServers();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private FavoritesHistoryStore store() {
        return new FavoritesHistoryStore(app.getSharedPreferences(".bussit", Context.MODE_PRIVATE));
    }

    /**
     * Tomorrow at 12:00; add rolls over month and year ends, and seconds and milliseconds keep the
     * current values.
     */
    private static Calendar tomorrowNoon() {
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        return noon;
    }

    /**
     * Goes through SearchActivity.startSearchActivity from a running MainActivity and builds
     * SearchActivity from the intent it started, so the search reads exactly the extras that
     * helper writes.
     */
    private SearchActivity search(GeoCode from, GeoCode to) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchActivity.startSearchActivity(main, from, to, tomorrowNoon(), true);
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivity.class, started).setup().get();
    }

    /**
     * Typing searches, and clearing the text drops a search still running. A chosen result
     * finishes the screen with RESULT_OK and becomes the first recent address, and the form then
     * shows it in its to field. The clear menu item empties the recent list.
     */
    @Test
    public void pickAnAddress() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RouteSearchFragment form = fragments(main.getSupportFragmentManager(), RouteSearchFragment.class).get(0);
        form.getView().findViewById(R.id.to).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class, pick).setup().get();
        EditText text = select.findViewById(R.id.search).findViewById(R.id.text);
        text.setText("ma");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, select.findViewById(R.id.progressBar).getVisibility());
        // Clearing the text drops the running search: its answer does not replace the recent list
        text.setText("mannerheim");
        text.setText("");
        Screens.settle(2000);
        assertEquals(1, fragments(select.getSupportFragmentManager(), RecentAddressesFragment.class).size());
        text.setText("mannerheim");
        until(() -> fragments(select.getSupportFragmentManager(), AddressFragment.class).size() == 2);
        fragments(select.getSupportFragmentManager(), AddressFragment.class).get(0).getView().findViewById(R.id.main_content).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("Mannerheimintie 5, Helsinki", store().getRecentGeoCodings().get(0).getName());

        form.onActivityResult(100, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("Mannerheimintie 5, Helsinki", text(form.getView().findViewById(R.id.to), R.id.text));

        // With the same pick intent again, the address chosen above is listed as one recent row,
        // and clearing removes it from both the store and the screen.
        AddressSelectActivity again = Robolectric.buildActivity(AddressSelectActivity.class, pick).setup().get();
        assertEquals(1, fragments(again.getSupportFragmentManager(), AddressFragment.class).size());
        shadowOf(again).clickMenuItem(R.id.action_clear);
        assertTrue(store().getRecentGeoCodings().isEmpty());
        assertEquals(0, fragments(again.getSupportFragmentManager(), AddressFragment.class).size());
    }

    /**
     * With the router at loopback port 9, every request fails; the address screen counts 3 tries
     * before it shows an AlertDialog.
     */
    @Test
    public void aFailedAddressSearchIsRetriedThenAnErrorShows() {
        System.setProperty("bussit.digitransit", "http://127.0.0.1:9");
        AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class).setup().get();
        ((EditText) select.findViewById(R.id.search).findViewById(R.id.text)).setText("kamppi");
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, select.retry);
    }

    /**
     * Searching with an empty form shows a dialog and starts nothing. In the time picker, the bus
     * row turns bus mode off and hides its check. Arrival at 08:30 gives "Arrival: Today 08:30"
     * with the other modes as subtext. setDefault turns bus back on.
     */
    @Test
    public void routeOptionsAndTime() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RouteSearchFragment form = fragments(main.getSupportFragmentManager(), RouteSearchFragment.class).get(0);
        AppSettings settings = new AppSettings(app.getSharedPreferences(".bussit", Context.MODE_PRIVATE));
        form.getView().findViewById(R.id.search_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        form.getView().findViewById(R.id.time).performClick();
        ShadowLooper.idleMainLooper();
        JourneyTimePickerFragment picker = fragments(form.getChildFragmentManager(), JourneyTimePickerFragment.class).get(0);
        View options = picker.getView();
        options.findViewById(R.id.busLayout).performClick();
        assertFalse(settings.getBusMode());
        assertEquals(View.INVISIBLE, options.findViewById(R.id.checkBus).getVisibility());
        options.findViewById(R.id.arrival).performClick();
        picker.onTimeSet(picker, 8, 30);
        assertEquals("Arrival: Today 08:30", text(form.getView().findViewById(R.id.time), R.id.text));
        assertEquals("Tram, Metro, Train", text(form.getView().findViewById(R.id.time), R.id.subText));
        picker.setDefault();
        assertTrue(settings.getBusMode());
        assertEquals(View.VISIBLE, options.findViewById(R.id.checkBus).getVisibility());

        // the day picker, scrolled to its bottom in a short window, scrolls back up on a drag down
        options.findViewById(R.id.day_picker).performClick();
        ShadowLooper.idleMainLooper();
        ScrollView days = (ScrollView) picker.getChildFragmentManager().findFragmentByTag("FRAG_TAG_DATE_PICKER").getView();
        // Measured and laid out at exactly 480 by 200 px, so the day list can be taller than its
        // window and scroll.
        days.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        days.layout(0, 0, 480, 200);
        // Scrolling by the child's full height asks for more than the list can scroll, and
        // ScrollView stops at its largest offset, which is above zero when the content is taller
        // than 200 px.
        days.scrollTo(0, days.getChildAt(0).getHeight());
        assertTrue(days.getScrollY() > 0);
        long now = SystemClock.uptimeMillis();
        assertFalse(days.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        // The down event alone is not taken, but a move 80 px downward from it, from y 100 to 180,
        // is intercepted while the list is scrolled down.
        assertTrue(days.onInterceptTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 180, 0)));
    }

    /**
     * The first search shows 5 routes and becomes the latest recent route. Forward and back each
     * add 5 more (10, then 15), and refresh starts again at 5. Swap reverses the endpoints, so the
     * favourite is stored as work to home. The ad view is shown with a request.
     */
    @Test
    public void planARoute() {
        SearchActivity search = search(home, work);
        until(() -> fragments(search.getSupportFragmentManager(), RouteFragment.class).size() == 5);
        assertEquals(new Route(home, work), store().getRecentRoutes().get(0));
        search.findViewById(R.id.forwButton).performClick();
        until(() -> fragments(search.getSupportFragmentManager(), RouteFragment.class).size() == 10);
        search.findViewById(R.id.prevButton).performClick();
        until(() -> fragments(search.getSupportFragmentManager(), RouteFragment.class).size() == 15);
        search.findViewById(R.id.refreshButton).performClick();
        until(() -> fragments(search.getSupportFragmentManager(), RouteFragment.class).size() == 5);
        search.findViewById(R.id.swapButton).performClick();
        assertEquals("Fleminginkatu 10", text(search.getWindow().getDecorView(), R.id.fromText));
        // the other direction's routes replace the shown ones
        until(() -> search.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertEquals(5, fragments(search.getSupportFragmentManager(), RouteFragment.class).size());
        shadowOf(search).clickMenuItem(R.id.action_favorite);
        assertEquals(new Route(work, home), store().getFavoriteRoutes().get(0));
        assertEquals(View.VISIBLE, search.findViewById(R.id.adView).getVisibility());
        assertNotNull(((AdView) search.findViewById(R.id.adView)).getRequest());
    }

    /**
     * From is a ReverseLocation, so the search waits for a location: with GPS enabled, the
     * progress bar shows until a 10 m location arrives, then routes load. With only a last known
     * location set, 31 s of looper time bring an AlertDialog whose positive button lets routes
     * load.
     */
    @Test
    public void myLocationWaitsForALocation() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SearchActivity search = search(new ReverseLocation(), work);
        assertEquals(View.VISIBLE, search.findViewById(R.id.progressBar).getVisibility());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(60.1690);
        here.setLongitude(24.9316);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        until(() -> fragments(search.getSupportFragmentManager(), RouteFragment.class).size() > 0);

        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SearchActivity waiting = search(new ReverseLocation(), work);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> fragments(waiting.getSupportFragmentManager(), RouteFragment.class).size() > 0);
    }

    /**
     * With every request failing, the search tries 5 times before it shows its retry button.
     */
    @Test
    public void failedSearchesAreRetriedThenTheRetryButtonShows() {
        System.setProperty("bussit.digitransit", "http://127.0.0.1:9");
        SearchActivity search = search(home, work);
        until(() -> search.findViewById(R.id.retry_button).getVisibility() == View.VISIBLE);
        assertEquals(5, search.retry);
    }

    /**
     * The store is seeded with one favourite and one recent route, so the form lists two saved
     * rows, with the favourite first.
     */
    @Test
    public void recentAndFavoriteRoutes() {
        store().addFavoriteRoute(new Route(home, work));
        store().addRecentRoute(new Route(work, home));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RouteSearchFragment form = fragments(main.getSupportFragmentManager(), RouteSearchFragment.class).get(0);
        until(() -> fragments(form.getChildFragmentManager(), RouteSaveFragment.class).size() == 2);
        RouteSaveFragment favorite = fragments(form.getChildFragmentManager(), RouteSaveFragment.class).get(0);
        assertEquals("Mannerheimintie 5 - Fleminginkatu 10", text(favorite.getView(), R.id.primary_text));
        favorite.getView().findViewById(R.id.main_content).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());

        favorite.getView().findViewById(R.id.moreButton).performClick();
        // Create shortcut asks for a name; accepting sends an INSTALL_SHORTCUT broadcast whose
        // shortcut intent, opened as SearchActivity, searches the same route.
        Screens.clickPopupItem(app.getString(R.string.create_shortcut));
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The newest broadcast is taken, since the list keeps every earlier one the app sent.
        Intent shortcut = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        SearchActivity fromShortcut = Robolectric.buildActivity(SearchActivity.class,
                (Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).setup().get();
        until(() -> fragments(fromShortcut.getSupportFragmentManager(), RouteFragment.class).size() > 0);
        assertEquals("Mannerheimintie 5", text(fromShortcut.getWindow().getDecorView(), R.id.fromText));

        favorite.getView().findViewById(R.id.moreButton).performClick();
        Screens.clickPopupItem(app.getString(R.string.remove_favorite));
        // Removing the favourite empties the favourite store and leaves the recent route as the
        // form's one row.
        assertTrue(store().getFavoriteRoutes().isEmpty());
        until(() -> fragments(form.getChildFragmentManager(), RouteSaveFragment.class).size() == 1);
    }

    /**
     * The TEST_USER flag in ".bussit" hides the ad view, and no ad request is made.
     */
    @Test
    public void noAdsForATestUser() {
        app.getSharedPreferences(".bussit", Context.MODE_PRIVATE).edit().putBoolean("TEST_USER", true).commit();
        SearchActivity search = search(home, work);
        assertEquals(View.GONE, search.findViewById(R.id.adView).getVisibility());
        assertNull(((AdView) search.findViewById(R.id.adView)).getRequest());
    }
}
