package com.fenvario.di2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenvario.geocode.GeoCodingResult;
import com.fenvario.geocode.PlaceData;
import com.fenvario.geocode.PointOfInterest;
import com.fenvario.model.Edge;
import com.fenvario.model.Itinerary;
import com.fenvario.model.Leg;
import com.fenvario.model.Route;
import com.fenvario.model.StopsByRadius;
import com.fenvario.services.AppSettings;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.JsonBlobService;
import com.fenvario.services.ServiceCallback;
import com.google.android.gms.maps.model.LatLng;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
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

    private static DigitransitService digitransit() {
        NetworkModule module = new NetworkModule(RuntimeEnvironment.getApplication());
        return module.provideJourneyPlanerService(module.provideVanillaClient());
    }

    @Test
    public void stopsAndLines() throws Exception {
        DigitransitService service = digitransit();
        assertEquals("HSL:1040601", service.getStopAddressList("kamppi").execute().getData().getStops().get(0).getGtfsId());
        assertEquals("Hakaniemi", service.getStopAddressList("H2062").execute().getData().getStops().get(0).getName());

        StopsByRadius nearby = service.getStopsByArea(new LatLng(60.1709, 24.9440), 500, 3).execute().getData().getStopsByRadius();
        assertEquals("Rautatientori", nearby.getEdges()[0].getNode().getStop().getName());
        long previous = -1;
        for (Edge edge : nearby.getEdges()) {
            assertTrue(edge.getNode().getDistance() <= 500 && edge.getNode().getDistance() >= previous);
            previous = edge.getNode().getDistance();
            assertEquals(3, edge.getNode().getStop().getStoptimesWithoutPatterns().size());
        }

        assertEquals(3, service.getStop("HSL:1111447").execute().getData().getStop().getRoutes().size());
        assertNull(service.getStop("HSL:0").execute().getData().getStop());

        List<Route> byName = service.getLines("55").execute().getData().getRoutes();
        assertEquals("HSL:1055", byName.get(0).getGtfsId());
        assertEquals("SUBWAY", service.getLines("metro").execute().getData().getRoutes().get(0).getMode());
        assertEquals(2, service.getLine("HSL:1002").execute().getData().getRoute().getPatterns().size());
        assertEquals(2, service.getAlerts().execute().getData().getAlerts().size());
    }

    @Test
    public void planBetweenTwoAddressesRidesATrip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        List<Itinerary> itineraries = digitransit().getRoutes(new PointOfInterest("Mannerheimintie 5", "24.9404,60.1688"),
                new PointOfInterest("Fleminginkatu 10", "24.9501,60.1852"), noon, true,
                new AppSettings(app.getSharedPreferences("plan", 0))).execute().getData().getPlan().getItineraries();
        assertEquals(5, itineraries.size());
        for (Itinerary itinerary : itineraries) {
            assertTrue(itinerary.getStartTime() >= noon.getTimeInMillis());
            boolean rides = false;
            for (Leg leg : itinerary.getLegs()) {
                rides |= !"WALK".equals(leg.getMode());
            }
            assertTrue(rides);
        }
    }

    @Test
    public void geocoding() throws Exception {
        GeoCodingResult found = digitransit().getAddressList("mannerheim").execute();
        assertEquals(2, found.getFeatures().size());
        GeoCodingResult reverse = digitransit().getReverseGeoCode(60.1709, 24.9440).execute();
        assertEquals("Rautatientori", reverse.getFeatures().get(0).getProperties().getName());
    }

    @Test
    public void sharedDataComesBackByItsId() throws Exception {
        NetworkModule module = new NetworkModule(RuntimeEnvironment.getApplication());
        JsonBlobService service = module.provideJsonBlobService(module.provideVanillaClient());
        PlaceData shared = new PlaceData();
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
        System.setProperty("bussit.digitransit", "http://127.0.0.1:9");
        DigitransitService service = digitransit();
        System.setProperty("bussit.digitransit", address);
        final CountDownLatch failed = new CountDownLatch(1);
        service.getAlerts().enqueue(new ServiceCallback<com.fenvario.model.Result<com.fenvario.model.AlertList>>() {
            @Override
            public void onResponse(Call call, com.fenvario.model.Result<com.fenvario.model.AlertList> response) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                failed.countDown();
            }
        });
        assertTrue(failed.await(20, TimeUnit.SECONDS));
    }
}
