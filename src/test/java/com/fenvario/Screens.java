package com.fenvario;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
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

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
