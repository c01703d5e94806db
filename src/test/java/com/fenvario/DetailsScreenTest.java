/*
 * Runs SummaryActivity under Robolectric with a TYPE extra of ROUTE, LINE or STOP and the item as
 * JSON in DATA. It checks title and leg fragments, map polylines and markers, the activities
 * clicks start, live vehicle markers fed over MQTT, the route alarm and picking a place for
 * AddressSelectActivity. Lines and stops come from a DigitransitService built as the app builds
 * it. Vehicle positions go through the broker named by the bussit.mqtt property. Favourites and
 * settings are read back from ".bussit" preferences.
 */
package com.fenvario;

import static com.fenvario.Screens.fragments;
import static com.fenvario.Screens.text;
import static com.fenvario.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenvario.fragments.LineContentFragment;
import com.fenvario.fragments.RecentAddressesFragment;
import com.fenvario.fragments.RouteLegFragment;
import com.fenvario.fragments.RouteTitleFragment;
import com.fenvario.fragments.StopTitleFragment;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.PointOfInterest;
import com.fenvario.geocode.RouteSearch;
import com.fenvario.model.Itinerary;
import com.fenvario.model.Route;
import com.fenvario.model.Stop;
import com.fenvario.services.AppSettings;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.services.VehicleTracker;
import com.fenvario.utils.TransportUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailsScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() throws Exception {
        Screens.startServers();
    }

    /**
     * The map arrives through a callback, so a one-element array carries it out of the lambda, and
     * until waits for the callback to fill it.
     */
    private static GoogleMap map(SummaryActivity details) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) details.findViewById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        until(() -> map[0] != null);
        return map[0];
    }

    private SummaryActivity open(String type, String data) {
        Intent intent = new Intent(app, SummaryActivity.class).putExtra("TYPE", type).putExtra("DATA", data);
        return Robolectric.buildActivity(SummaryActivity.class, intent).setup().get();
    }

    /** The router service built as the app's network module builds it. */
    private DigitransitService digitransit() {
        return new DigitransitService(new com.fenvario.di2.NetworkModule(app).provideVanillaClient(), app);
    }

    /**
     * Opens a planned route. The title shows its start, duration and first departure, and the
     * favourite button stores it. The middle leg opens its line. The map draws the legs and fits
     * the route's bounds. Recreating the activity keeps one fragment per leg.
     */
    @Test
    public void aRouteOnTheMap() throws Exception {
        RouteSearch search = Screens.routeSearch();
        ActivityController<SummaryActivity> controller = Robolectric.buildActivity(SummaryActivity.class,
                new Intent(app, SummaryActivity.class).putExtra("TYPE", "ROUTE").putExtra("DATA", search.serialize())).setup();
        SummaryActivity details = controller.get();
        GoogleMap map = map(details);
        View title = fragments(details.getSupportFragmentManager(), RouteTitleFragment.class).get(0).getView();
        assertEquals("Mannerheimintie 5", text(title, R.id.fromText));
        assertEquals(search.getItinerary().getDurationText(app.getResources()), text(title, R.id.journeyTime));
        assertEquals(search.getItinerary().getFirstTransportDeparture(), text(title, R.id.busTime));
        title.findViewById(R.id.favoriteButton).performClick();
        // A fresh store on the same ".bussit" preferences reads what the click saved; the
        // favourite is a from-to Route of the search's endpoints.
        assertTrue(new FavoritesHistoryStore(app.getSharedPreferences(".bussit", Context.MODE_PRIVATE)).hasFavoriteRoute(
                new com.fenvario.geocode.Route(search.getFrom(), search.getTo())));

        until(() -> fragments(details.getSupportFragmentManager(), RouteLegFragment.class).size() == 3);
        // Index 1 pairs with getLegs().get(1), the leg with a route and intermediate stops, whose
        // icon click must start RequestActivity for that route's gtfsId.
        View ride = fragments(details.getSupportFragmentManager(), RouteLegFragment.class).get(1).getView();
        ride.findViewById(R.id.icon_container).performClick();
        Intent line = shadowOf(details).getNextStartedActivity();
        assertEquals(RequestActivity.LINE, line.getStringExtra(RequestActivity.TYPE));
        assertEquals(search.getItinerary().getLegs().get(1).getRoute().getGtfsId(), line.getStringExtra(RequestActivity.QUERY));

        assertEquals(3, map.getPolylines().size());
        // both ends of each leg, and each stop the ride passes
        int passed = search.getItinerary().getLegs().get(1).getIntermediateStops().size();
        assertTrue(passed > 0);
        // Only untagged markers are counted, so Stop- and Vehicle-tagged ones stay out. Three legs
        // give 6 end markers, so a ride passing 4 stops gives 10.
        assertEquals(6 + passed, map.getMarkers().stream().filter(marker -> marker.getTag() == null).count());
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        assertEquals(search.getBounds().southwest, bounds.southwest);
        assertEquals(search.getBounds().northeast, bounds.northeast);

        // made again, as on rotation: each leg is shown once
        controller.recreate();
        until(() -> true);
        // Three, not six: the recreated activity must not add its legs next to the restored ones.
        assertEquals(3, fragments(controller.get().getSupportFragmentManager(), RouteLegFragment.class).size());
    }

    /**
     * Line HSL:1055 is fetched from the router, serialized with the app's mapper and opened with
     * DIRECTION 1. The stop list is titled Koskela, its first row opens stop HSL:1301452, and the
     * map has one line and five markers.
     */
    @Test
    public void aLineInOneDirection() throws Exception {
        String data = TransportUtils.MAPPER.writeValueAsString(digitransit().getLine("HSL:1055").execute().getData().getRoute());
        Intent intent = new Intent(app, SummaryActivity.class).putExtra("TYPE", "LINE").putExtra("DATA", data).putExtra("DIRECTION", 1);
        SummaryActivity details = Robolectric.buildActivity(SummaryActivity.class, intent).setup().get();
        GoogleMap map = map(details);
        View stops = fragments(details.getSupportFragmentManager(), LineContentFragment.class).get(0).getView();
        assertEquals("Koskela", text(stops, R.id.title));
        ((android.view.ViewGroup) stops.findViewById(R.id.stop_container)).getChildAt(0).performClick();
        assertEquals("HSL:1301452", shadowOf(details).getNextStartedActivity().getStringExtra(RequestActivity.QUERY));
        assertEquals(1, map.getPolylines().size());
        assertEquals(5, map.getMarkers().size());
    }

    /**
     * Opens stop HSL:1111447 from the router. The stop itself gets an untagged marker, while
     * nearby stops get Stop-tagged markers whose set follows the visible area. The stops menu item
     * clears them and saves the setting as off.
     */
    @Test
    public void stopMarkersOfTheShownArea() throws Exception {
        Stop hakaniemi = digitransit().getStop("HSL:1111447").execute().getData().getStop();
        SummaryActivity details = open("STOP", TransportUtils.MAPPER.writeValueAsString(hakaniemi));
        GoogleMap map = map(details);
        assertEquals("Hakaniemi (H2062)", text(fragments(details.getSupportFragmentManager(), StopTitleFragment.class).get(0).getView(), R.id.title));
        // Within 1.9 km of Hakaniemi: Kaisaniemenpuisto, Karhupuisto, Sörnäinen, Rautatientori, Ylioppilastalo, Kamppi, Hakaniemi
        assertTrue(map.getMarkers().stream().anyMatch(marker -> marker.getTag() == null && "Hakaniemi".equals(marker.getTitle())));
        until(() -> tagged(map).size() == 7);
        Marker karhupuisto = tagged(map).stream().filter(m -> "Karhupuisto".equals(m.getTitle())).findFirst().get();
        // Moves the view to the box from 60.1800, 24.9420 to 60.1900, 24.9620 with no padding, and
        // the tagged set must follow it.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(60.1800, 24.9420), new LatLng(60.1900, 24.9620)), 0));
        // Now Pasila is in range and Kamppi is not
        until(() -> tagged(map).size() == 7 && tagged(map).stream().anyMatch(m -> "Pasila".equals(m.getTitle())));
        // The same Marker object: a stop still in range keeps its marker when the set is refreshed
        // instead of getting a new one.
        assertTrue(tagged(map).contains(karhupuisto));
        shadowOf(details).clickMenuItem(R.id.action_show_stops);
        assertTrue(tagged(map).isEmpty());
        assertFalse(new AppSettings(app.getSharedPreferences(".bussit", Context.MODE_PRIVATE)).getShowStops());
    }

    private static List<Marker> tagged(GoogleMap map) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof Stop) {
                found.add(marker);
            }
        }
        return found;
    }

    /** The markers of vehicles, ours (number 99) or those of the stand-in's trips running now. */
    private static List<Marker> vehicles(GoogleMap map, boolean ours) {
        // A marker counts as a vehicle when its tag is a VehicleTracker.Vehicle; with ours set, it
        // must also have vehicle id 99, the veh value the test publishes.
        List<Marker> found = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof VehicleTracker.Vehicle
                    && (!ours || "99".equals(((VehicleTracker.Vehicle) marker.getTag()).getVehichleId()))) {
                found.add(marker);
            }
        }
        return found;
    }

    /**
     * Polls done up to ten times a second for the given seconds, so 20 gives at most 200 rounds.
     * Each round advances the main looper by 100 ms and also sleeps 100 ms of real time, as MQTT
     * messages arrive on other threads. A condition already true returns at once; one still false
     * fails the test.
     */
    private static void runFor(int seconds, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("waited for the vehicles in vain", done.getAsBoolean());
    }

    /**
     * Opens line HSL:1002 and plays its vehicle 99 over MQTT. The first position adds a marker,
     * and a second moves that same marker. Positions keep arriving after the screen's connection
     * is taken over. An entry 31 s old is removed, and the vehicles menu item clears every vehicle
     * marker.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void liveVehiclesOfTheShownLines() throws Exception {
        new AppSettings(app.getSharedPreferences(".bussit", Context.MODE_PRIVATE)).setShowStops(false);
        Route line = digitransit().getLine("HSL:1002").execute().getData().getRoute();
        SummaryActivity details = open("LINE", TransportUtils.MAPPER.writeValueAsString(line));
        GoogleMap map = map(details);
        MqttClient vehicle = new MqttClient(System.getProperty("bussit.mqtt"), "test-vehicle", null);
        vehicle.connect();
        // The segment after tram/0040/99 is 1002, in the place where a line subscription's filter
        // puts the route id (see vehicleRules), so the screen's subscription for this line matches
        // it.
        String topic = "/hfp/v1/journey/ongoing/tram/0040/99/1002/1/Pasila/12:00/1111447/60;24";
        String position = "{\"VP\":{\"desi\":\"2\",\"veh\":\"99\",\"lat\":%s,\"long\":%s,\"hdg\":0}}";
        // The position is published again each round until the marker shows, so a message sent
        // before the screen has subscribed is not the only one.
        runFor(20, () -> {
            try {
                vehicle.publish(topic, new MqttMessage(String.format(position, 60.1700, 24.9380).getBytes()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return vehicles(map, true).size() == 1;
        });
        Marker tram = vehicles(map, true).get(0);
        runFor(20, () -> {
            try {
                vehicle.publish(topic, new MqttMessage(String.format(position, 60.1780, 24.9500).getBytes()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // 60.1779 sits just under the new latitude 60.1780, so any marker position taken from
            // the second message passes; assertSame then shows the marker was moved, not replaced.
            return tram.getPosition().latitude > 60.1779;
        });
        assertSame(tram, vehicles(map, true).get(0));
        // the connection drops (another client takes its id) and comes back: the line's vehicles keep coming
        java.lang.reflect.Field connection = VehicleTracker.class.getDeclaredField("client");
        connection.setAccessible(true);
        MqttClient takeover = new MqttClient(System.getProperty("bussit.mqtt"), ((MqttClient) connection.get(details.mqttWrapper)).getClientId(), null);
        takeover.connect();
        takeover.disconnect();
        runFor(20, () -> {
            try {
                vehicle.publish(topic, new MqttMessage(String.format(position, 60.1700, 24.9380).getBytes()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return tram.getPosition().latitude < 60.1701;
        });
        // a vehicle not heard from for 30 s is dropped
        java.lang.reflect.Field heard = VehicleTracker.class.getDeclaredField("vehicles");
        heard.setAccessible(true);
        Thread.sleep(1000);
        ((java.util.Map<String, VehicleTracker.Vehicle>) heard.get(details.mqttWrapper)).get("99").setLastUpdated(System.currentTimeMillis() - 31000);
        runFor(10, () -> vehicles(map, true).isEmpty());
        shadowOf(details).clickMenuItem(R.id.action_show_vehicles);
        runFor(5, () -> vehicles(map, false).isEmpty());
        vehicle.disconnect();
    }

    /**
     * A broker that never answers must not hold up leaving the screen: pause and stop must return
     * in under 3 s while the silent socket stays open for 5 s.
     */
    @Test
    public void leavingTheScreenWhileTheBrokerIsSlow() throws Exception {
        // a broker that takes the connection and answers nothing for 5 s, then drops it
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // Port 0 lets the system pick a free loopback port, with a backlog of 50. The socket
            // takes TCP connections but never reads or replies, and this property points the
            // tracker at it.
            System.setProperty("bussit.mqtt", "tcp://127.0.0.1:" + silent.getLocalPort());
            new Thread(() -> {
                try {
                    Thread.sleep(5000);
                    silent.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            Route line = digitransit().getLine("HSL:1002").execute().getData().getRoute();
            Intent intent = new Intent(app, SummaryActivity.class).putExtra("TYPE", "LINE").putExtra("DATA", TransportUtils.MAPPER.writeValueAsString(line));
            ActivityController<SummaryActivity> controller = Robolectric.buildActivity(SummaryActivity.class, intent).setup();
            Thread.sleep(500);
            long left = System.currentTimeMillis();
            controller.pause().stop();
            assertTrue(System.currentTimeMillis() - left < 3000);
        }
    }

    /**
     * The topic filter puts the route id after three single-level wildcards and ends with #; with
     * no route, one + and # follow. A move from longitude 24.94 to 24.95 at the same latitude is
     * due east, 90; a message with no move keeps the 90 before it.
     */
    @Test
    public void vehicleRules() throws Exception {
        VehicleTracker.Subscription line = new VehicleTracker.Subscription();
        line.setRoute_id("1055");
        assertEquals("/hfp/v1/journey/ongoing/+/+/+/1055/#", line.getTopicString());
        assertEquals("/hfp/v1/journey/ongoing/+/#", new VehicleTracker.Subscription().getTopicString());

        VehicleTracker.Vehicle before = TransportUtils.MAPPER.readValue("{\"VP\":{\"veh\":\"1\",\"lat\":60.17,\"long\":24.94,\"hdg\":0}}", VehicleTracker.Vehicle.class);
        VehicleTracker.Vehicle east = TransportUtils.MAPPER.readValue("{\"VP\":{\"veh\":\"1\",\"lat\":60.17,\"long\":24.95}}", VehicleTracker.Vehicle.class);
        east.correctBearing(before);
        assertEquals(90, east.getVP().getHdg());
        VehicleTracker.Vehicle still = TransportUtils.MAPPER.readValue("{\"VP\":{\"veh\":\"1\",\"lat\":60.17,\"long\":24.95}}", VehicleTracker.Vehicle.class);
        still.correctBearing(east);
        assertEquals(90, still.getVP().getHdg());
    }

    /**
     * Sets an alarm from the menu's TIME_PICKER. A time one minute before now is placed on the
     * route's start day with seconds and milliseconds zeroed, and both the settings and
     * AlarmManager get that time. For a route starting a minute ago, the same time is refused and
     * no route is stored.
     */
    @Test
    public void routeAlarm() throws Exception {
        RouteSearch search = Screens.routeSearch();
        SummaryActivity details = open("ROUTE", search.serialize());
        AppSettings settings = new AppSettings(app.getSharedPreferences(".bussit", Context.MODE_PRIVATE));
        shadowOf(details).clickMenuItem(R.id.action_alarm);
        ShadowLooper.idleMainLooper();
        assertNotNull(details.getSupportFragmentManager().findFragmentByTag("TIME_PICKER"));
        Calendar minuteAgo = Calendar.getInstance();
        minuteAgo.add(Calendar.MINUTE, -1);
        int hour = minuteAgo.get(Calendar.HOUR_OF_DAY), minute = minuteAgo.get(Calendar.MINUTE);
        // The route leaves tomorrow: a time earlier in the day than now is set on the route's day.
        details.setAlarm(hour, minute);
        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(search.getItinerary().getStartTime());
        expected.set(Calendar.HOUR_OF_DAY, hour);
        expected.set(Calendar.MINUTE, minute);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(search, RouteSearch.deserialize(settings.getAlarmRoute()));
        assertEquals(expected.getTimeInMillis(), settings.getAlarmTime());
        assertEquals(expected.getTimeInMillis(), shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs());

        // A route today: a minute ago is past and refused.
        settings.deleteAlarm();
        search.getItinerary().setStartTime(minuteAgo.getTimeInMillis());
        open("ROUTE", search.serialize()).setAlarm(hour, minute);
        assertNull(settings.getAlarmRoute());
    }

    /**
     * The recent-addresses map button starts SummaryActivity for a result with its details hidden.
     * A map click finishes it with SUCCESS and the place as GeoCode JSON. Handing that result back
     * finishes AddressSelectActivity with RESULT_OK and an equal GeoCode.
     */
    @Test
    public void pickAPlaceOnTheMap() throws Exception {
        AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class).setup().get();
        RecentAddressesFragment recent = fragments(select.getSupportFragmentManager(), RecentAddressesFragment.class).get(0);
        recent.getView().findViewById(R.id.map_location).performClick();
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        SummaryActivity map = Robolectric.buildActivity(SummaryActivity.class, pick).setup().get();
        assertEquals(View.GONE, map.findViewById(R.id.details).getVisibility());
        map(map).click(new LatLng(60.1708, 24.9441));
        until(map::isFinishing);
        assertEquals(RecentAddressesFragment.SUCCESS, shadowOf(map).getResultCode());
        GeoCode picked = GeoCode.deserialize(shadowOf(map).getResultIntent().getStringExtra(RecentAddressesFragment.GEOCODE));
        assertEquals("Rautatientori H0302, Helsinki", picked.getName());
        // The latitude is the clicked one, to within 1e-9.
        assertEquals(60.1708, picked.getLatitude(), 1e-9);

        recent.onActivityResult(500, RecentAddressesFragment.SUCCESS, shadowOf(map).getResultIntent());
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(picked, GeoCode.deserialize(shadowOf(select).getResultIntent().getStringExtra(AddressSelectActivity.GEO_CODING)));
    }
}
