/*
 * Builds requests to the Digitransit geocoding REST endpoints and the HSL GraphQL router, and
 * returns them as unstarted ServiceCall objects that parse JSON into the model types. GraphQL
 * queries are read from raw resource templates, their ${...} placeholders are filled by string
 * substitution, and the result is posted as application/graphql. Every URL passes through
 * address(), so a configured server replaces the default host. A failure while building a GraphQL
 * request is returned as an ExceptionCall, so callers meet it only when they execute or enqueue
 * the call.
 */
package com.fenvario.services;

import android.app.Application;
import android.location.Location;
import android.net.Uri;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.fenvario.R;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.GeoCodingResult;
import com.fenvario.model.AlertList;
import com.fenvario.model.PlanContainer;
import com.fenvario.model.Result;
import com.fenvario.model.RouteData;
import com.fenvario.model.Routes;
import com.fenvario.model.StopData;
import com.fenvario.model.Stops;
import com.fenvario.model.StopsByRadiusDataContainer;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Locale;

public class DigitransitService {

    /**
     * Endpoint for every GraphQL query here; each one is a POST with the query text as its body.
     */
    private static final String HSL_GRAPHQL_URL = "https://api.digitransit.fi/routing/v1/routers/hsl/index/graphql";

    /**
     * %s takes the URL-encoded search text; results are capped at 10 and bounded to a circle of
     * radius 100 around the fixed center point.
     */
    private static final String GEOCODE_TEMPLATE = "https://api.digitransit.fi/geocoding/v1/search?text=%s&size=10" +
            "&boundary.circle.lat=60.2&boundary.circle.lon=24.936&boundary.circle.radius=100";

    /**
     * The two %f slots take latitude then longitude; size=1 asks for a single result.
     */
    private static final String REVERSE_GEOCODE_TEMPLATE = "https://api.digitransit.fi/geocoding/v1/reverse?point.lat=%f&point.lon=%f&size=1";

    /**
     * Shared client; each method only creates a Call from it and none is started here.
     */
    private OkHttpClient client;

    /**
     * Used only to open the raw query templates.
     */
    private Application mApplication;

    /**
     * The server's address, the setting bussit.digitransit, read when the service is built.
     */
    private final String address = System.getProperty("bussit.digitransit", "https://api.digitransit.fi");

    public DigitransitService(OkHttpClient client, Application application) {
        this.client = client;
        this.mApplication = application;
    }

    /**
     * Swaps only the default host prefix, and a URL without that prefix comes back unchanged. When
     * bussit.digitransit is unset the replacement equals the prefix, so nothing changes.
     */
    private String address(String url) {
        return url.replace("https://api.digitransit.fi", address);
    }

    /**
     * Uri.encode escapes spaces and reserved characters before formatting, e.g. the name a b
     * becomes a%20b.
     */
    public JacksonServiceCall<GeoCodingResult> getAddressList(String name) {
        Request request = new Request.Builder()
                .url(address(String.format(GEOCODE_TEMPLATE, Uri.encode(name))))
                .get().build();
        return new JacksonServiceCall<>(client.newCall(request), new TypeReference<GeoCodingResult>() {
        });
    }

    public ServiceCall<Result<Stops>> getStopAddressList(String name) {
        try {
            // IOUtils reads the whole resource into memory; an IOException here, or a null name
            // reaching replace below, ends in the catch.
            String jsonStr = org.apache.commons.io.IOUtils.toString(
                    mApplication.getResources().openRawResource(R.raw.stops));
            // Backslashes and quotes are escaped, so the name stays inside its string literal.
            jsonStr = jsonStr.replace("${name}", name.replace("\\", "\\\\").replace("\"", "\\\""));
            Request request = new Request.Builder().url(address(HSL_GRAPHQL_URL))
                    .post(RequestBody.create(MediaType.parse("application/graphql"), jsonStr)).build();
            // The anonymous TypeReference subclass keeps the generic type Result<Stops> at
            // runtime, so Jackson can build the nested objects.
            return new JacksonServiceCall<>(client.newCall(request), new TypeReference<Result<Stops>>() {
            });
        } catch (Exception e) {
            // Returned rather than thrown, so the caller handles this failure in the same
            // onFailure path as network errors.
            return new ExceptionCall<>(e);
        }
    }

    /**
     * %f prints six decimals, e.g. a latitude of 60.1699 becomes 60.169900.
     */
    public ServiceCall<GeoCodingResult> getReverseGeoCode(Double latitude, Double longitude) {
        // Coordinates always use a dot as the decimal separator
        Request request = new Request.Builder()
                .url(address(String.format(Locale.ROOT, REVERSE_GEOCODE_TEMPLATE, latitude, longitude)))
                .get().build();
        return new JacksonServiceCall<>(client.newCall(request), new TypeReference<GeoCodingResult>() {
        });
    }

    public ServiceCall<StopsByRadiusDataContainer> getStopsByArea(LatLng latLng, int radius, int numberOfDepartures) {
        try {
            String jsonStr = org.apache.commons.io.IOUtils.toString(
                    mApplication.getResources().openRawResource(R.raw.stops_by_radius));
            // Concatenation uses Double.toString, which does not depend on the locale, so 60.1699
            // stays the text 60.1699 with a dot.
            jsonStr = jsonStr.replace("${lat}", latLng.latitude + "");
            jsonStr = jsonStr.replace("${lon}", latLng.longitude + "");
            jsonStr = jsonStr.replace("${radius}", radius + "");
            // The agency placeholder always gets HSL.
            jsonStr = jsonStr.replace("${agency}", "HSL");
            jsonStr = jsonStr.replace("${numberOfDepartures}", numberOfDepartures + "");
            Request request = new Request.Builder().url(address(HSL_GRAPHQL_URL))
                    .post(RequestBody.create(MediaType.parse("application/graphql"), jsonStr)).build();
            return new JacksonServiceCall<>(client.newCall(request), new TypeReference<StopsByRadiusDataContainer>() {
            });
        } catch (Exception e) {
            return new ExceptionCall<>(e);
        }
    }

    /**
     * Fills ${gtfsId} in stop_by_id; like the other GraphQL methods, it fails into an
     * ExceptionCall if the template cannot be read.
     */
    public ServiceCall<Result<StopData>> getStop(String gtfsId) {
        try {
            String jsonStr = org.apache.commons.io.IOUtils.toString(
                    mApplication.getResources().openRawResource(R.raw.stop_by_id));
            jsonStr = jsonStr.replace("${gtfsId}", gtfsId);
            Request request = new Request.Builder().url(address(HSL_GRAPHQL_URL))
                    .post(RequestBody.create(MediaType.parse("application/graphql"), jsonStr)).build();
            return new JacksonServiceCall<>(client.newCall(request), new TypeReference<Result<StopData>>() {
            });
        } catch (Exception e) {
            return new ExceptionCall<>(e);
        }
    }

    /**
     * Unpacks the coordinates and delegates to getReverseGeoCode(Double, Double); the LatLng
     * overload below does the same.
     */
    public ServiceCall<GeoCodingResult> getReverseGeoCode(Location location) {
        return getReverseGeoCode(location.getLatitude(), location.getLongitude());
    }

    public ServiceCall<GeoCodingResult> getReverseGeoCode(LatLng pos) {
        return getReverseGeoCode(pos.latitude, pos.longitude);
    }

    /**
     * numItineraries is fixed at 5. The GeoCode overload fills minTransferTime from the
     * change-margin setting.
     */
    public ServiceCall<Result<PlanContainer>> getRoutes(LatLng from, LatLng to,
                                                     String date, String time,
                                                     boolean arrival,
                                                     String zone,
                                                     String modes,
                                                     String optimize,
                                                     String minTransferTime, String walkSpeed) {
        // Placeholders are filled one at a time, and String.replace substitutes every occurrence,
        // while a placeholder absent from the template leaves the text unchanged. A null from, to,
        // date, time, modes or walkSpeed throws here and is caught into an ExceptionCall.
        try {
            String jsonStr = org.apache.commons.io.IOUtils.toString(
                    mApplication.getResources().openRawResource(R.raw.plan));
            jsonStr = jsonStr.replace("${from_lat}", from.latitude + "");
            jsonStr = jsonStr.replace("${from_lon}", from.longitude + "");
            jsonStr = jsonStr.replace("${to_lat}", to.latitude + "");
            jsonStr = jsonStr.replace("${to_lon}", to.longitude + "");
            jsonStr = jsonStr.replace("${date}", date);
            jsonStr = jsonStr.replace("${time}", time);
            // Becomes the literal text true or false.
            jsonStr = jsonStr.replace("${arriveBy}", arrival + "");
            jsonStr = jsonStr.replace("${numItineraries}", "5");
            jsonStr = jsonStr.replace("${modes}", modes);
            // minTransferTime is already a string, so concatenation leaves it unchanged and only
            // turns null into the text null.
            jsonStr = jsonStr.replace("${minTransferTime}", minTransferTime + "");
            jsonStr = jsonStr.replace("${walkspeed}", walkSpeed);
            Request request = new Request.Builder().url(address(HSL_GRAPHQL_URL))
                    .post(RequestBody.create(MediaType.parse("application/graphql"), jsonStr)).build();
            return new JacksonServiceCall<>(client.newCall(request), new TypeReference<Result<PlanContainer>>() {
            });
        } catch (Exception e) {
            return new ExceptionCall<>(e);
        }
    }

    public ServiceCall<Result<RouteData>> getLine(String gtfsId) {
        try {
            String jsonStr = org.apache.commons.io.IOUtils.toString(
                    mApplication.getResources().openRawResource(R.raw.route_by_id));
            // Fills ${id} in route_by_id with the line's GTFS id.
            jsonStr = jsonStr.replace("${id}", gtfsId);
            Request request = new Request.Builder().url(address(HSL_GRAPHQL_URL))
                    .post(RequestBody.create(MediaType.parse("application/graphql"), jsonStr)).build();
            return new JacksonServiceCall<>(client.newCall(request), new TypeReference<Result<RouteData>>() {
            });
        } catch (Exception e) {
            return new ExceptionCall<>(e);
        }
    }

    public ServiceCall<Result<Routes>> getLines(String name) {
        try {
            String jsonStr;
            // METRO and SUBWAY, in any letter case, list lines by mode SUBWAY instead of searching
            // by name; for example, metro takes this branch.
            if ("METRO".equalsIgnoreCase(name) || "SUBWAY".equalsIgnoreCase(name)) {
                jsonStr = org.apache.commons.io.IOUtils.toString(
                        mApplication.getResources().openRawResource(R.raw.routes_by_mode));
                jsonStr = jsonStr.replace("${mode}", "SUBWAY");
            } else {
                jsonStr = org.apache.commons.io.IOUtils.toString(
                        mApplication.getResources().openRawResource(R.raw.routes_by_name));
                // Escaped as in getStopAddressList.
                jsonStr = jsonStr.replace("${name}", name.replace("\\", "\\\\").replace("\"", "\\\""));
            }
            Request request = new Request.Builder().url(address(HSL_GRAPHQL_URL))
                    .post(RequestBody.create(MediaType.parse("application/graphql"), jsonStr)).build();
            return new JacksonServiceCall<>(client.newCall(request), new TypeReference<Result<Routes>>() {
            });
        } catch (Exception e) {
            return new ExceptionCall<>(e);
        }
    }

    /**
     * Turns a Calendar and the user's settings into the string parameters through the
     * TransportUtils helpers, then delegates to the LatLng overload.
     */
    public ServiceCall<Result<PlanContainer>> getRoutes(
            GeoCode from,
            GeoCode to,
            Calendar time,
            boolean departure,
            AppSettings appSettings) {
        // ${arriveBy} in the query is the opposite of the departure flag.
        return getRoutes(from.getLatLng(), to.getLatLng(),
                TransportUtils.getDateParam(time),
                TransportUtils.getHourParam(time),
                !departure,
                TransportUtils.getZoneParam(appSettings.getTicketZone()),
                TransportUtils.getTransportTypeParam(
                        appSettings.getBusMode(), appSettings.getTramMode(), appSettings.getMetroMode(), appSettings.getTrainMode()),
                TransportUtils.getOptimizeParam(appSettings.getOptimization()),
                TransportUtils.getChangeMarginParam(appSettings.getChangeMargin()),
                TransportUtils.getWalkingSpeedParam(appSettings.getWalkingSpeed())

        );
    }

    /**
     * The alerts template has no placeholders, so it is posted exactly as read.
     */
    public ServiceCall<Result<AlertList>> getAlerts() {
        try {
            String jsonStr = org.apache.commons.io.IOUtils.toString(
                    mApplication.getResources().openRawResource(R.raw.alerts));
            Request request = new Request.Builder().url(address(HSL_GRAPHQL_URL))
                    .post(RequestBody.create(MediaType.parse("application/graphql"), jsonStr)).build();
            return new JacksonServiceCall<>(client.newCall(request), new TypeReference<Result<AlertList>>() {
            });
        } catch (Exception e) {
            return new ExceptionCall<>(e);
        }
    }

}
