/*
 * Calls the app's network services directly against the local Servers, which are started once for
 * the class and stopped after it. The tests cover stop and line queries, reverse geocoding, a
 * share blob written and then read back by its id, and a call to a failing address that must reach
 * onFailure. Every service is obtained from NetworkModule over the module's vanilla client.
 */
package com.fenvario.di2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvario.geocode.GeoCodingResult;
import com.fenvario.geocode.PlaceData;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.JsonBlobService;
import com.fenvario.services.ServiceCallback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class OutsideServersTest {

    private static Servers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = new Servers().start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.stop();
    }

    /**
     * A fresh service is built on each call; the last test relies on the bussit.digitransit
     * address being taken when the service is built.
     */
    private static DigitransitService digitransit() {
        NetworkModule module = new NetworkModule(RuntimeEnvironment.getApplication());
        return module.provideJourneyPlanerService(module.provideVanillaClient());
    }

    @Test
    public void stopsAndLines() throws Exception {
        DigitransitService service = digitransit();
        // An unknown stop id yields data whose stop is null, not an error.
        assertNull(service.getStop("HSL:0").execute().getData().getStop());
        // The line query must return the route together with both of its patterns.
        assertEquals(2, service.getLine("HSL:1002").execute().getData().getRoute().getPatterns().size());
    }

    @Test
    public void geocoding() throws Exception {
        GeoCodingResult reverse = digitransit().getReverseGeoCode(60.1709, 24.9440).execute();
        assertEquals("Rautatientori", reverse.getFeatures().get(0).getProperties().getName());
    }

    @Test
    public void sharedDataComesBackByItsId() throws Exception {
        NetworkModule module = new NetworkModule(RuntimeEnvironment.getApplication());
        JsonBlobService service = module.provideJsonBlobService(module.provideVanillaClient());
        PlaceData shared = new PlaceData();
        // The JSON string must survive compress, the post, the get and decompress without any
        // change.
        shared.compress("{\"route\":\"Kamppi - Pasila\"}");
        PlaceData posted = service.postShareData(shared).execute();
        assertNotNull(posted.getId());
        PlaceData back = service.getShareData(posted.getId()).execute();
        assertEquals(posted.getId(), back.getId());
        assertEquals("{\"route\":\"Kamppi - Pasila\"}", back.decompress());
    }

    @Test
    public void aServerThatIsDownReachesOnFailure() throws Exception {
        String address = System.getProperty("bussit.digitransit");
        // The address is swapped only while the service is built and is restored at once, so other
        // tests keep the working server.
        System.setProperty("bussit.digitransit", "http://127.0.0.1:9");
        DigitransitService service = digitransit();
        System.setProperty("bussit.digitransit", address);
        final CountDownLatch failed = new CountDownLatch(1);
        // onResponse does nothing, so the latch can only drop through onFailure.
        service.getAlerts().enqueue(new ServiceCallback<com.fenvario.model.Result<com.fenvario.model.AlertList>>() {
            @Override
            public void onResponse(Call call, com.fenvario.model.Result<com.fenvario.model.AlertList> response) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                failed.countDown();
            }
        });
        // Waits up to twenty seconds for the failure callback.
        assertTrue(failed.await(20, TimeUnit.SECONDS));
    }
}
