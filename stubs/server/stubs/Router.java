package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;

import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.language.IntValue;
import graphql.schema.Coercing;
import graphql.schema.DataFetcher;
import graphql.schema.GraphQLScalarType;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Digitransit router (HSL's GraphQL journey planner). It executes the app's own
 * queries with graphql-java against a schema of just the fields they ask for, over the small data
 * file beside it: stops, routes with two directions, trips every few minutes through the day from
 * each route's first to last departure, and alerts. The plan is a plain planner: a walk, one
 * direct trip whose pattern passes near both ends, a walk; or a walk alone when no trip fits.
 */
public class Router {

    static final ObjectMapper JSON = new ObjectMapper();
    private static final ZoneId ZONE = ZoneId.systemDefault();
    private static final double NEAR = 1500;

    /**
     * Only a small subset of the Digitransit schema: a query naming any other field or argument
     * fails validation, and the response carries errors instead of data.
     */
    private static final String SCHEMA = String.join("\n",
            "scalar Long",
            "type Query {",
            "  alerts: [Alert] plan(from: InputCoordinates, to: InputCoordinates, date: String, time: String, arriveBy: Boolean,",
            "    numItineraries: Int, modes: String, minTransferTime: Int, walkSpeed: Float): Plan",
            "  route(id: String): Route routes(name: String, modes: String): [Route]",
            "  stop(id: String): Stop stops(name: String): [Stop]",
            "  stopsByRadius(lat: Float, lon: Float, radius: Int, agency: String): StopAtDistanceConnection }",
            "input InputCoordinates { lat: Float lon: Float }",
            "type Alert { alertHeaderText: String alertHeaderTextTranslations: [Translation] alertDescriptionText: String",
            "  alertDescriptionTextTranslations: [Translation] effectiveStartDate: Long effectiveEndDate: Long route: Route stop: Stop }",
            "type Translation { text: String language: String }",
            "type Plan { itineraries: [Itinerary] }",
            "type Itinerary { waitingTime: Int walkDistance: Float startTime: Long endTime: Long duration: Long legs: [Leg] }",
            "type Leg { mode: String startTime: Long endTime: Long distance: Float duration: Float from: Place to: Place",
            "  trip: Trip route: Route legGeometry: Geometry intermediateStops: [Stop] }",
            "type Place { lat: Float lon: Float name: String stop: Stop }",
            "type Trip { id: String directionId: String route: Route }",
            "type Geometry { length: Int points: String }",
            "type Route { id: String gtfsId: String shortName: String longName: String mode: String patterns: [Pattern] stops: [Stop] }",
            "type Pattern { id: String code: String headsign: String directionId: Int stops: [Stop] geometry: [Coordinates] route: Route }",
            "type Coordinates { lat: Float lon: Float }",
            "type Stop { gtfsId: String name: String code: String desc: String lat: Float lon: Float",
            "  patterns: [Pattern] routes: [Route] stoptimesWithoutPatterns(numberOfDepartures: Int): [Stoptime] }",
            "type Stoptime { realtime: Boolean realtimeDeparture: Int serviceDay: Long headsign: String trip: Trip }",
            "type StopAtDistanceConnection { edges: [StopAtDistanceEdge] }",
            "type StopAtDistanceEdge { node: StopAtDistance }",
            "type StopAtDistance { distance: Int stop: Stop }");

    private static final GraphQLScalarType LONG = GraphQLScalarType.newScalar().name("Long").coercing(new Coercing<Long, Long>() {
        @Override
        public Long serialize(Object value) {
            return ((Number) value).longValue();
        }

        @Override
        public Long parseValue(Object value) {
            return ((Number) value).longValue();
        }

        @Override
        public Long parseLiteral(Object value) {
            return ((IntValue) value).getValue().longValue();
        }
    }).build();

    final Map<String, Map<String, Object>> stops = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> routes = new LinkedHashMap<>();
    final List<Map<String, Object>> patterns = new ArrayList<>();
    final List<Map<String, Object>> alerts = new ArrayList<>();
    final List<Map<String, Object>> addresses;
    private final GraphQL graphQL;

    @SuppressWarnings("unchecked")
    Router(File data) throws IOException {
        Map<String, Object> root = JSON.readValue(data, Map.class);
        for (Map<String, Object> stop : (List<Map<String, Object>>) root.get("stops")) {
            stop.put("patterns", new ArrayList<>());
            stop.put("routes", new ArrayList<>());
            stops.put((String) stop.get("gtfsId"), stop);
        }
        for (Map<String, Object> route : (List<Map<String, Object>>) root.get("routes")) {
            List<String> ids = (List<String>) route.get("stops");
            List<Integer> minutes = (List<Integer>) route.get("minutes");
            route.put("id", route.get("gtfsId"));
            route.put("patterns", new ArrayList<>());
            route.put("stops", new ArrayList<>());
            for (int direction = 0; direction < 2; direction++) {
                List<Map<String, Object>> patternStops = new ArrayList<>();
                List<Integer> offsets = new ArrayList<>();
                for (int i = 0; i < ids.size(); i++) {
                    int at = direction == 0 ? i : ids.size() - 1 - i;
                    patternStops.add(stops.get(ids.get(at)));
                    offsets.add(direction == 0 ? minutes.get(at) : minutes.get(ids.size() - 1) - minutes.get(at));
                }
                Map<String, Object> pattern = new HashMap<>();
                String code = route.get("gtfsId") + ":" + direction + ":01";
                pattern.put("id", code);
                pattern.put("code", code);
                pattern.put("headsign", ((List<String>) route.get("headsigns")).get(direction));
                pattern.put("directionId", direction);
                pattern.put("stops", patternStops);
                pattern.put("minutes", offsets);
                pattern.put("route", route);
                List<Map<String, Object>> geometry = new ArrayList<>();
                for (Map<String, Object> stop : patternStops) {
                    geometry.add(Map.of("lat", stop.get("lat"), "lon", stop.get("lon")));
                    ((List<Object>) stop.get("patterns")).add(pattern);
                    if (!((List<Object>) stop.get("routes")).contains(route)) {
                        ((List<Object>) stop.get("routes")).add(route);
                    }
                }
                pattern.put("geometry", geometry);
                patterns.add(pattern);
                ((List<Object>) route.get("patterns")).add(pattern);
            }
            ((List<Object>) route.get("stops")).addAll((List<Object>) ((Map<String, Object>) ((List<Object>) route.get("patterns")).get(0)).get("stops"));
            routes.put((String) route.get("gtfsId"), route);
        }
        for (Map<String, Object> alert : (List<Map<String, Object>>) root.get("alerts")) {
            List<Map<String, Object>> translations = new ArrayList<>();
            ((Map<String, String>) alert.get("translations")).forEach((language, text) -> translations.add(Map.of("language", language, "text", text)));
            Map<String, Object> shown = new HashMap<>();
            shown.put("alertHeaderText", alert.get("header"));
            shown.put("alertHeaderTextTranslations", translations);
            shown.put("alertDescriptionText", alert.get("description"));
            shown.put("alertDescriptionTextTranslations", translations);
            shown.put("effectiveStartDate", alert.get("start"));
            shown.put("effectiveEndDate", alert.get("end"));
            shown.put("route", routes.get(alert.get("route")));
            shown.put("stop", stops.get(alert.get("stop")));
            alerts.add(shown);
        }
        addresses = (List<Map<String, Object>>) root.get("addresses");

        // The plan fetcher falls back to 5 itineraries and 1.16 m/s walking speed, where
        // Digitransit uses 3 and 1.33. minTransferTime is accepted but never read, and
        // stopsByRadius ignores its agency argument.
        RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring().scalar(LONG)
                .type("Query", type -> type
                        .dataFetcher("alerts", env -> alerts)
                        .dataFetcher("route", env -> routes.get(env.<String>getArgument("id")))
                        .dataFetcher("routes", env -> findRoutes(env.getArgument("name"), env.getArgument("modes")))
                        .dataFetcher("stop", env -> stops.get(env.<String>getArgument("id")))
                        .dataFetcher("stops", env -> findStops(env.getArgument("name")))
                        .dataFetcher("stopsByRadius", env -> stopsByRadius(number(env.getArgument("lat")), number(env.getArgument("lon")), number(env.getArgument("radius"))))
                        .dataFetcher("plan", (DataFetcher<Object>) env -> plan(env.getArgument("from"), env.getArgument("to"),
                                env.getArgument("date"), env.getArgument("time"), Boolean.TRUE.equals(env.getArgument("arriveBy")),
                                env.getArgument("numItineraries") == null ? 5 : env.<Integer>getArgument("numItineraries"),
                                env.getArgument("modes"), env.getArgument("walkSpeed") == null ? 1.16 : number(env.getArgument("walkSpeed")))))
                .type("Stop", type -> type.dataFetcher("stoptimesWithoutPatterns", env -> departures(env.getSource(),
                        env.getArgument("numberOfDepartures") == null ? 5 : env.<Integer>getArgument("numberOfDepartures"), ZonedDateTime.now(ZONE))))
                .build();
        graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(SCHEMA), wiring)).build();
    }

    /** Runs one query; the answer is the JSON of the GraphQL response. */
    String execute(String query) throws IOException {
        ExecutionResult result = graphQL.execute(query);
        return JSON.writeValueAsString(result.toSpecification());
    }

    static double number(Object value) {
        return ((Number) value).doubleValue();
    }

    /** Metres between two points along the Earth's surface. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double distance(Map<String, Object> a, Map<String, Object> b) {
        return distance(number(a.get("lat")), number(a.get("lon")), number(b.get("lat")), number(b.get("lon")));
    }

    private List<Map<String, Object>> findRoutes(String name, String modes) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> route : routes.values()) {
            // A route matches on name or on mode, where Digitransit applies both filters together.
            // With neither argument nothing matches, where Digitransit returns every route.
            boolean byName = name != null && (((String) route.get("shortName")).equalsIgnoreCase(name)
                    || ((String) route.get("longName")).toLowerCase().contains(name.toLowerCase()));
            boolean byMode = modes != null && Arrays.asList(modes.split(",")).contains((String) route.get("mode"));
            if (byName || byMode) {
                found.add(route);
            }
        }
        return found;
    }

    private List<Map<String, Object>> findStops(String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> stop : stops.values()) {
            if (((String) stop.get("name")).toLowerCase().contains(name.toLowerCase())
                    || ((String) stop.get("code")).equalsIgnoreCase(name)) {
                found.add(stop);
            }
        }
        return found;
    }

    private Map<String, Object> stopsByRadius(double lat, double lon, double radius) {
        List<Map<String, Object>> edges = new ArrayList<>();
        Map<String, Object> here = Map.of("lat", lat, "lon", lon);
        for (Map<String, Object> stop : stops.values()) {
            // Straight-line metres, truncated to int, where Digitransit reports walking distance
            // along streets and paths.
            double metres = distance(here, stop);
            if (metres <= radius) {
                edges.add(Map.of("node", Map.of("distance", (int) metres, "stop", stop)));
            }
        }
        edges.sort(Comparator.comparingInt(edge -> (Integer) ((Map<?, ?>) edge.get("node")).get("distance")));
        return Map.of("edges", edges);
    }

    @SuppressWarnings("unchecked")
    static List<Integer> minutes(Map<String, Object> pattern) {
        return (List<Integer>) pattern.get("minutes");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> stopsOf(Map<String, Object> pattern) {
        return (List<Map<String, Object>>) pattern.get("stops");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> routeOf(Map<String, Object> pattern) {
        return (Map<String, Object>) pattern.get("route");
    }

    /** The trips' departures from the first stop, in seconds from midnight. */
    static List<Integer> starts(Map<String, Object> pattern) {
        Map<String, Object> route = routeOf(pattern);
        List<Integer> starts = new ArrayList<>();
        int last = LocalTime.parse((String) route.get("last")).toSecondOfDay();
        for (int start = LocalTime.parse((String) route.get("first")).toSecondOfDay(); start <= last; start += (Integer) route.get("every") * 60) {
            starts.add(start);
        }
        return starts;
    }

    static Map<String, Object> trip(Map<String, Object> pattern, int start) {
        return Map.of("id", pattern.get("code") + "_" + start / 60, "directionId", String.valueOf(pattern.get("directionId")), "route", routeOf(pattern));
    }

    /** The next departures from a stop from the given time on, today's and then tomorrow's. */
    private List<Map<String, Object>> departures(Map<String, Object> stop, int count, ZonedDateTime now) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (int day = 0; day < 2 && found.size() < count; day++) {
            long serviceDay = now.toLocalDate().plusDays(day).atStartOfDay(ZONE).toEpochSecond();
            long after = now.toEpochSecond() - serviceDay;
            List<Map<String, Object>> today = new ArrayList<>();
            for (Map<String, Object> pattern : patterns) {
                int index = stopsOf(pattern).indexOf(stop);
                if (index < 0 || index == stopsOf(pattern).size() - 1) {
                    continue;
                }
                for (int start : starts(pattern)) {
                    int departure = start + minutes(pattern).get(index) * 60;
                    if (departure >= after) {
                        Map<String, Object> time = new HashMap<>();
                        // Only the timetable is known: realtime is always false, and
                        // realtimeDeparture holds the scheduled seconds after the service day's
                        // midnight.
                        time.put("realtime", false);
                        time.put("realtimeDeparture", departure);
                        time.put("serviceDay", serviceDay);
                        time.put("headsign", pattern.get("headsign"));
                        time.put("trip", trip(pattern, start));
                        today.add(time);
                    }
                }
            }
            today.sort(Comparator.comparingInt(time -> (Integer) time.get("realtimeDeparture")));
            found.addAll(today.subList(0, Math.min(today.size(), count - found.size())));
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> plan(Map<String, Object> from, Map<String, Object> to, String date, String time, boolean arriveBy,
                                     int count, String modes, double walkSpeed) {
        ZonedDateTime at = LocalDate.parse(date).atTime(LocalTime.parse(time)).atZone(ZONE);
        long serviceDay = at.toLocalDate().atStartOfDay(ZONE).toEpochSecond();
        long second = at.toEpochSecond() - serviceDay;
        // Without a modes argument the list is empty, so no pattern passes the check below and the
        // answer is the walk alone; Digitransit then plans with transit and walking.
        List<String> allowed = modes == null ? List.of() : Arrays.asList(modes.split(","));
        List<Map<String, Object>> itineraries = new ArrayList<>();
        for (Map<String, Object> pattern : patterns) {
            if (!allowed.contains((String) routeOf(pattern).get("mode"))) {
                continue;
            }
            List<Map<String, Object>> patternStops = stopsOf(pattern);
            int board = -1;
            for (int i = 0; i < patternStops.size() - 1; i++) {
                if (board < 0 || distance(from, patternStops.get(i)) < distance(from, patternStops.get(board))) {
                    board = i;
                }
            }
            int alight = -1;
            for (int j = board + 1; j < patternStops.size(); j++) {
                if (alight < 0 || distance(to, patternStops.get(j)) < distance(to, patternStops.get(alight))) {
                    alight = j;
                }
            }
            double walkIn = distance(from, patternStops.get(board));
            double walkOut = distance(to, patternStops.get(alight));
            if (walkIn > NEAR || walkOut > NEAR) {
                continue;
            }
            List<Integer> starts = starts(pattern);
            List<Integer> fitting = new ArrayList<>();
            for (int start : starts) {
                long departure = start + minutes(pattern).get(board) * 60L;
                long arrival = start + minutes(pattern).get(alight) * 60L;
                if (arriveBy ? arrival + walkOut / walkSpeed <= second : departure - walkIn / walkSpeed >= second) {
                    fitting.add(start);
                }
            }
            List<Integer> taken = arriveBy ? fitting.subList(Math.max(0, fitting.size() - count), fitting.size())
                    : fitting.subList(0, Math.min(count, fitting.size()));
            for (int start : taken) {
                itineraries.add(itinerary(from, to, pattern, board, alight, start, serviceDay, walkSpeed));
            }
        }
        if (itineraries.isEmpty()) {
            double metres = distance(from, to);
            long start = serviceDay * 1000 + second * 1000 - (arriveBy ? Math.round(metres / walkSpeed * 1000) : 0);
            Map<String, Object> walk = walk(from, to, null, null, start, walkSpeed);
            itineraries.add(itinerary(List.of(walk), metres));
        }
        itineraries.sort(Comparator.comparingLong(itinerary -> (Long) itinerary.get("endTime")));
        return Map.of("itineraries", itineraries.subList(0, Math.min(count, itineraries.size())));
    }

    private Map<String, Object> itinerary(Map<String, Object> from, Map<String, Object> to, Map<String, Object> pattern,
                                          int board, int alight, int start, long serviceDay, double walkSpeed) {
        List<Map<String, Object>> patternStops = stopsOf(pattern);
        Map<String, Object> boardStop = patternStops.get(board);
        Map<String, Object> alightStop = patternStops.get(alight);
        long departure = (serviceDay + start + minutes(pattern).get(board) * 60L) * 1000;
        long arrival = (serviceDay + start + minutes(pattern).get(alight) * 60L) * 1000;
        double walkIn = distance(from, boardStop);
        Map<String, Object> first = walk(from, boardStop, null, boardStop, departure - Math.round(walkIn / walkSpeed * 1000), walkSpeed);
        List<Map<String, Object>> ride = patternStops.subList(board, alight + 1);
        double metres = 0;
        for (int i = 1; i < ride.size(); i++) {
            metres += distance(ride.get(i - 1), ride.get(i));
        }
        Map<String, Object> transit = new HashMap<>();
        transit.put("mode", routeOf(pattern).get("mode"));
        transit.put("startTime", departure);
        transit.put("endTime", arrival);
        transit.put("distance", metres);
        transit.put("duration", (arrival - departure) / 1000.0);
        transit.put("from", place(boardStop, boardStop));
        transit.put("to", place(alightStop, alightStop));
        transit.put("trip", trip(pattern, start));
        transit.put("route", routeOf(pattern));
        transit.put("legGeometry", geometry(ride));
        transit.put("intermediateStops", new ArrayList<>(ride.subList(1, ride.size() - 1)));
        Map<String, Object> last = walk(alightStop, to, alightStop, null, arrival, walkSpeed);
        return itinerary(List.of(first, transit, last), walkIn + distance(alightStop, to));
    }

    private static Map<String, Object> itinerary(List<Map<String, Object>> legs, double walkDistance) {
        long start = (Long) legs.get(0).get("startTime");
        long end = (Long) legs.get(legs.size() - 1).get("endTime");
        Map<String, Object> itinerary = new HashMap<>();
        itinerary.put("waitingTime", 0);
        itinerary.put("walkDistance", walkDistance);
        itinerary.put("startTime", start);
        itinerary.put("endTime", end);
        itinerary.put("duration", (end - start) / 1000);
        itinerary.put("legs", legs);
        return itinerary;
    }

    private static Map<String, Object> walk(Map<String, Object> from, Map<String, Object> to, Map<String, Object> fromStop,
                                            Map<String, Object> toStop, long start, double walkSpeed) {
        double metres = distance(from, to);
        long duration = Math.round(metres / walkSpeed * 1000);
        Map<String, Object> walk = new HashMap<>();
        walk.put("mode", "WALK");
        walk.put("startTime", start);
        walk.put("endTime", start + duration);
        walk.put("distance", metres);
        walk.put("duration", duration / 1000.0);
        walk.put("from", place(from, fromStop));
        walk.put("to", place(to, toStop));
        walk.put("legGeometry", geometry(List.of(from, to)));
        walk.put("intermediateStops", List.of());
        return walk;
    }

    private static Map<String, Object> place(Map<String, Object> point, Map<String, Object> stop) {
        Map<String, Object> place = new HashMap<>();
        place.put("lat", point.get("lat"));
        place.put("lon", point.get("lon"));
        place.put("name", stop != null ? stop.get("name") : null);
        place.put("stop", stop);
        return place;
    }

    /** The points as an encoded polyline (five decimals, deltas, five-bit chunks). */
    static Map<String, Object> geometry(List<Map<String, Object>> points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLon = 0;
        for (Map<String, Object> point : points) {
            long lat = Math.round(number(point.get("lat")) * 1e5);
            long lon = Math.round(number(point.get("lon")) * 1e5);
            for (long delta : new long[]{lat - lastLat, lon - lastLon}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                encoded.append((char) (value + 63));
            }
            lastLat = lat;
            lastLon = lon;
        }
        return Map.of("length", points.size(), "points", encoded.toString());
    }
}
