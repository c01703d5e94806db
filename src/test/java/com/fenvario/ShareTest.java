/*
 * Tests sharing a route from SummaryActivity. The share button shows a progress dialog and waits
 * on the address in bussit.jsonblob; on success it starts a chooser whose text holds a link, and
 * opening that link in OpenShareActivity brings back the same route. The details helper builds the
 * activity from a RouteSearch and clicks share, so each test begins with a request under way.
 * Cancelling the dialog, or a request that fails, must close the dialog without starting any
 * activity.
 */
package com.fenvario;

import static com.fenvario.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.PointOfInterest;
import com.fenvario.geocode.RouteSearch;
import com.fenvario.services.AppSettings;
import com.fenvario.services.DigitransitService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() throws Exception {
        Screens.startServers();
        // Location permissions are granted before each test, so activities that check them find
        // them allowed.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private ActivityController<SummaryActivity> details(RouteSearch search) throws Exception {
        // TYPE and DATA are the extras SummaryActivity is built from, and the first test expects
        // OpenShareActivity to hand back the same pair.
        Intent intent = new Intent(app, SummaryActivity.class).putExtra("TYPE", "ROUTE").putExtra("DATA", search.serialize());
        ActivityController<SummaryActivity> details = Robolectric.buildActivity(SummaryActivity.class, intent).setup();
        details.get().findViewById(R.id.shareButton).performClick();
        return details;
    }

    @Test
    public void shareALinkAndOpenIt() throws Exception {
        RouteSearch search = Screens.routeSearch();
        ActivityController<SummaryActivity> shared = details(search);
        SummaryActivity details = shared.get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The share answer arrives later, so the main looper is run until the chooser has been
        // started, for at most ten seconds.
        until(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // By the time the chooser starts, the progress dialog must already be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Only the first run of non-space characters after the prefix is taken, so any text that
        // follows the link in the message is left out.
        Matcher link = Pattern.compile("http://routes\\.example/\\S+").matcher(text);
        assertTrue(link.find());
        // The details activity is paused and stopped before the link is opened, as when the user
        // switches to another app.
        shared.pause().stop();

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group()));
        // The manifest must send VIEW intents for links of this form to OpenShareActivity.
        assertEquals(OpenShareActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        OpenShareActivity open = Robolectric.buildActivity(OpenShareActivity.class, view).setup().get();
        until(open::isFinishing);
        Intent shown = shadowOf(open).getNextStartedActivity();
        assertEquals("ROUTE", shown.getStringExtra("TYPE"));
        // Equality after deserialize shows that the round trip through the server keeps both the
        // itinerary and its two ends.
        assertEquals(search, RouteSearch.deserialize(shown.getStringExtra("DATA")));

        OpenShareActivity unknown = Robolectric.buildActivity(OpenShareActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://routes.example/no-such-blob"))).setup().get();
        until(unknown::isFinishing);
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void cancellingOrAFailureOnlyClosesTheDialog() throws Exception {
        RouteSearch search = Screens.routeSearch();
        // Binds to a free port and holds each request for five seconds before closing it with no
        // answer, so the cancel lands while the share is still waiting.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        slow.start();
        try {
            System.setProperty("bussit.jsonblob", "http://127.0.0.1:" + slow.getAddress().getPort());
            SummaryActivity details = details(search).get();
            ShadowDialog.getLatestDialog().cancel();
            // until with a condition that is always true just idles the main looper once; the
            // half-second sleep between the two calls gives any late callback from the cancelled
            // request time to arrive before the check.
            until(() -> true);
            Thread.sleep(500);
            until(() -> true);
            assertNull(shadowOf(details).getNextStartedActivity());
        } finally {
            slow.stop(0);
        }
        // The blob address is moved to one the test expects to fail, and the application's
        // onCreate is run again before the next share.
        System.setProperty("bussit.jsonblob", "http://127.0.0.1:9");
        RuntimeEnvironment.getApplication().onCreate();
        SummaryActivity failing = details(search).get();
        // A failed request must also dismiss the dialog and leave no chooser started.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(failing).getNextStartedActivity());
    }
}
