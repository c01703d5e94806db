/*
 * Parses the DATA extra by TYPE into a title fragment and a content fragment, and keeps the parsed
 * object as the map overlay. When the map is ready it draws that overlay, fits the camera to it,
 * and ties the stop markers and the vehicle tracker to the visible bounds, which every camera stop
 * updates. register() runs from both onMapReady and onResume and does nothing until map is set, so
 * whichever comes last starts the layers; onPause stops them. The menu toggles both layers in the
 * settings and, for routes, sets an alarm.
 */
package com.fenvario;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.fenvario.fragments.LineContentFragment;
import com.fenvario.fragments.LineTitleFragment;
import com.fenvario.fragments.RecentAddressesFragment;
import com.fenvario.fragments.RouteContentFragment;
import com.fenvario.fragments.RouteTitleFragment;
import com.fenvario.fragments.StopContentFragment;
import com.fenvario.fragments.StopTitleFragment;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.GeoCodingResult;
import com.fenvario.geocode.PointOfInterest;
import com.fenvario.geocode.RouteSearch;
import com.fenvario.model.Route;
import com.fenvario.model.Stop;
import com.fenvario.services.AppSettings;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.ServiceCallback;
import com.fenvario.services.StopMarkerManager;
import com.fenvario.services.VehicleTracker;
import com.fenvario.utils.LocationListenerActivity;
import com.fenvario.utils.MapOverlay;
import com.fenvario.utils.TransportUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Details of a route, a stop or a line (extras TYPE and DATA, DIRECTION for a line) over a map with
 * the stops of the shown area and the live vehicles of the shown lines. TYPE SELECT lets the user
 * pick a point on the map and answers it as a GeoCode.
 */
public class SummaryActivity extends LocationListenerActivity implements OnMapReadyCallback {

    public static final String TYPE = "TYPE";
    public static final String DATA = "DATA";
    public static final String DIRECTION = "DIRECTION";
    /**
     * When true the details pane is hidden and only the map shows.
     */
    public static final String EXPAND_ONLY = "EXPAND_ONLY";
    private static final String TIME_PICKER = "TIME_PICKER";

    @Inject
    VehicleTracker mqttWrapper;
    @Inject
    EventBus bus;
    @Inject
    DigitransitService journeyPlannerService;
    @Inject
    AppSettings settingsService;
    @Inject
    StopMarkerManager nearbyStopsWrapper;

    /**
     * The TYPE extra. It also decides the drawing flags and whether map taps pick a point.
     */
    private String type;
    /**
     * The parsed route, stop or line. It is null for any other type; then nothing is drawn and no
     * vehicles are followed.
     */
    private MapOverlay overlay;
    /**
     * Non-null only for routes. It shows the alarm menu item and supplies the departure day to
     * setAlarm.
     */
    private RouteSearch routeSearch;
    private GoogleMap map;
    private final List<Marker> markers = new ArrayList<>();

    /**
     * Guava loading cache: each drawable id is decoded on its first get and the bitmap is reused
     * after that. It has no size limit and lives as long as the activity.
     */
    private final LoadingCache<Integer, Bitmap> bitmapCache = CacheBuilder.newBuilder().build(new CacheLoader<Integer, Bitmap>() {
        @Override
        public Bitmap load(Integer resource) {
            return BitmapFactory.decodeResource(getResources(), resource);
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        ((BussitApplication) getApplication()).getJourneyPlannerComponent().inject(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        type = getIntent().getStringExtra(TYPE);
        String data = getIntent().getStringExtra(DATA);
        Fragment title = null;
        Fragment content = null;
        // Any parse failure is reported and closes the screen, since there is nothing to show.
        try {
            if ("ROUTE".equals(type)) {
                routeSearch = RouteSearch.deserialize(data);
                overlay = routeSearch;
                title = RouteTitleFragment.newInstance(routeSearch);
                content = RouteContentFragment.newInstance(routeSearch);
            } else if ("STOP".equals(type)) {
                Stop stop = TransportUtils.MAPPER.readValue(data, Stop.class);
                overlay = stop;
                title = StopTitleFragment.newInstance(stop);
                content = StopContentFragment.newInstance(stop);
            } else if ("LINE".equals(type)) {
                Route line = TransportUtils.MAPPER.readValue(data, Route.class);
                // Selects the pattern whose direction id equals DIRECTION and shows its stops. The
                // loop does not stop at a match, so the last matching pattern wins: directions 0,
                // 1, 1 with DIRECTION 1 select pattern 2.
                if (getIntent().hasExtra(DIRECTION) && line.getPatterns() != null) {
                    int direction = getIntent().getIntExtra(DIRECTION, 0);
                    for (int i = 0; i < line.getPatterns().size(); i++) {
                        if (line.getPatterns().get(i).getDirectionId() != null && line.getPatterns().get(i).getDirectionId() == direction) {
                            line.setSelectedPattern(i);
                            line.setStops(line.getPatterns().get(i).getStops());
                        }
                    }
                }
                overlay = line;
                title = LineTitleFragment.newInstance(line);
                content = LineContentFragment.newInstance(line);
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
            finish();
            return;
        }

        // Runs only on first creation. After recreation the fragment manager restores both
        // fragments itself, and adding them again would stack copies.
        if (savedInstanceState == null && title != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.title_container, title)
                    .add(R.id.content_container, content)
                    .commitNow();
        }
        if (getIntent().getBooleanExtra(EXPAND_ONLY, false)) {
            findViewById(R.id.details).setVisibility(View.GONE);
        }
        ((MapView) findViewById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        map = googleMap;
        // Each time the camera stops moving, both layers are given the new visible bounds.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
                nearbyStopsWrapper.setBounds(bounds);
                mqttWrapper.setBounds(bounds);
            }
        });
        // Only in selection mode does a tap on the map do anything.
        if (RecentAddressesFragment.SELECT.equals(type)) {
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    pick(point);
                }
            });
        }
        if (overlay != null) {
            try {
                // The flags mean: a stop's marker stays on the map, a line is not greyed out.
                overlay.drawOnMap(map, this, "STOP".equals(type), bitmapCache, markers, getResources(), "ROUTE".equals(type));
                // A padding of 32 dp, converted to pixels, keeps the overlay off the map's edges.
                // A failure in drawing or moving is reported and the camera stays where it is.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(overlay.getBounds(), TransportUtils.dpToPixel(this, 32)));
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }
        }
        // Calls from onResume that came before this point returned early on the null map, so this
        // is where the layers first start.
        register();
    }

    /**
     * Starts the stop markers and the live vehicles of the shown area, as the settings ask.
     */
    private void register() {
        // Without a map there is nothing to attach the layers to.
        if (map == null) {
            return;
        }
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        // The two layers are independent. Stops need only their setting; vehicles also need an
        // overlay, which subscribes the tracker to what it shows.
        if (settingsService.getShowStops()) {
            nearbyStopsWrapper.register(map, this);
            nearbyStopsWrapper.setBounds(bounds);
        }
        if (settingsService.getShowVehicles() && overlay != null) {
            mqttWrapper.register(map, this);
            mqttWrapper.setBounds(bounds);
            overlay.subscribe(mqttWrapper);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both layers are stopped on every pause, whatever the settings say, and onResume's
        // register starts the enabled ones again.
        nearbyStopsWrapper.unregister();
        mqttWrapper.unregister();
    }

    /**
     * Answers the picked point, named by the reverse geocoder when it knows a place there.
     */
    private void pick(final LatLng point) {
        // The answer is handled on the UI thread, since it sets the result and finishes the
        // activity.
        journeyPlannerService.getReverseGeoCode(point).enqueue(new ServiceCallback<GeoCodingResult>() {
            @Override
            public void onResponse(okhttp3.Call call, final GeoCodingResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GeoCode geoCode;
                        // The geocoder's first feature names the point when there is one.
                        if (result != null && result.getFeatures() != null && !result.getFeatures().isEmpty()) {
                            geoCode = TransportUtils.featureToGeocoding(result.getFeatures().get(0));
                        } else {
                            // The fallback name is the coordinates to five decimals: 60.17 and
                            // 24.9384 give "60.17000, 24.93840". String.format uses the default
                            // locale, so some locales print a decimal comma.
                            geoCode = new PointOfInterest(String.format("%.5f, %.5f", point.latitude, point.longitude), "0,0");
                        }
                        // The tapped coordinates replace the feature's own, so the answer is
                        // exactly where the user tapped.
                        geoCode.setLatitude(point.latitude);
                        geoCode.setLongitude(point.longitude);
                        try {
                            // The caller gets result code SUCCESS with the serialized GeoCode
                            // under GEOCODE. If serializing fails, the screen stays open for
                            // another tap.
                            setResult(RecentAddressesFragment.SUCCESS, new Intent().putExtra(RecentAddressesFragment.GEOCODE, geoCode.serialize()));
                            finish();
                        } catch (Exception e) {
                            FirebaseCrash.report(e);
                        }
                    }
                });
            }

            @Override
            public void onFailure(okhttp3.Call call, Throwable t) {
                // Nothing is returned on failure and the screen stays open.
                FirebaseCrash.report(t);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_summary, menu);
        menu.findItem(R.id.action_show_vehicles).setChecked(settingsService.getShowVehicles());
        menu.findItem(R.id.action_show_stops).setChecked(settingsService.getShowStops());
        // The alarm item shows only for routes, because setAlarm reads routeSearch's itinerary.
        menu.findItem(R.id.action_alarm).setVisible(routeSearch != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_show_vehicles:
                // Flips the stored setting and the check mark. Turning the layer off unregisters
                // it, and register() then restarts only what is still enabled.
                settingsService.setShowVehicles(!settingsService.getShowVehicles());
                item.setChecked(settingsService.getShowVehicles());
                if (!settingsService.getShowVehicles()) {
                    mqttWrapper.unregister();
                }
                register();
                return true;
            case R.id.action_show_stops:
                settingsService.setShowStops(!settingsService.getShowStops());
                item.setChecked(settingsService.getShowStops());
                if (!settingsService.getShowStops()) {
                    nearbyStopsWrapper.unregister();
                }
                register();
                return true;
            case R.id.action_alarm:
                Calendar now = Calendar.getInstance();
                // The picker opens at the current time in 24-hour format and passes the chosen
                // time to setAlarm.
                new RadialTimePickerDialogFragment()
                        .setStartTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))
                        .setForced24hFormat()
                        .setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                                setAlarm(hourOfDay, minute);
                            }
                        })
                        .show(getSupportFragmentManager(), TIME_PICKER);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The given time on the day the route departs; a time already past is refused by Alarm.setAlarm.
     */
    void setAlarm(int hourOfDay, int minute) {
        Calendar time = Calendar.getInstance();
        // For a departure at 14:30 and a chosen 14:10, the alarm is 14:10:00.000 on the
        // departure's date.
        time.setTimeInMillis(routeSearch.getItinerary().getStartTime());
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        boolean set = Alarm.setAlarm(this, time, routeSearch, settingsService);
        // Alarm.setAlarm answers whether the alarm was set, and the snackbar reports which.
        Snackbar.make(findViewById(R.id.toolbar), set ? R.string.alarm_set : R.string.alarm_fail, Snackbar.LENGTH_LONG).show();
    }
}
