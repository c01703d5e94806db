package com.fenvario;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.di2.NetworkModule;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.PointOfInterest;
import com.fenvario.geocode.RouteSearch;
import com.fenvario.services.AppSettings;
import com.fenvario.services.DigitransitService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.Servers;

/**
 * Test helpers: waits for the app's answers from the stand-in servers, finds fragments and clicks
 * the item of a shown popup menu.
 */
public final class Screens {

    private static Servers servers;

    /** The stand-in servers, started once for all tests; the app's settings point at them. */
    public static synchronized void startServers() throws Exception {
        if (servers == null) {
            servers = new Servers().start();
        }
        System.setProperty("bussit.digitransit", servers.digitransit());
        System.setProperty("bussit.jsonblob", servers.digitransit());
        System.setProperty("bussit.mqtt", servers.mqtt());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds of real time. */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("waited for the app in vain", condition.getAsBoolean());
    }

    /** Runs the main looper for the given real time, so that answers under way arrive. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }

    /** The added fragments of a class, in and below the given manager. */
    public static <T extends Fragment> List<T> fragments(FragmentManager manager, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                found.add(type.cast(fragment));
            }
            if (fragment.isAdded()) {
                found.addAll(fragments(fragment.getChildFragmentManager(), type));
            }
        }
        return found;
    }

    /** Clicks the item with the given title in the popup menu shown last. */
    public static void clickPopupItem(String title) {
        ShadowLooper.idleMainLooper();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = find(windows.getRootView(name), ListView.class);
            if (list != null) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                        AdapterView.OnItemClickListener listener = list.getOnItemClickListener();
                        listener.onItemClick(list, null, i, i);
                        ShadowLooper.idleMainLooper();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first itinerary the router finds tomorrow at noon from Mannerheimintie 5 to Fleminginkatu 10. */
    public static RouteSearch routeSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        GeoCode from = new PointOfInterest("Mannerheimintie 5", "24.9404,60.1688");
        GeoCode to = new PointOfInterest("Fleminginkatu 10", "24.9501,60.1852");
        DigitransitService router = new DigitransitService(new NetworkModule(app).provideVanillaClient(), app);
        return new RouteSearch(router.getRoutes(from, to, noon, true, new AppSettings(app.getSharedPreferences("plan", 0)))
                .execute().getData().getPlan().getItineraries().get(0), from, to);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
