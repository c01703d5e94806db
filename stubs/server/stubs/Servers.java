/*
 * Starts a local HTTP server and MQTT broker in start(), which must run before digitransit(),
 * mqtt() or stop(). The geocoding handlers, the GraphQL handler and the per-second publisher all
 * read the same Router data. Posted blobs exist only in memory for the life of the process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-ins for the app's three outside servers, on 127.0.0.1 at free ports: Digitransit (geocoding
 * search and reverse, and the GraphQL router of {@link Router}), jsonblob (keeps posted bodies under
 * new ids), and the vehicle positions (the MQTT broker moquette, and a publisher of the positions of
 * the data's trips running now, about every second). start() points the app's settings
 * bussit.digitransit, bussit.jsonblob and bussit.mqtt at them. Run alone: see the README.
 */
public class Servers {

    private final Router router;
    private final Map<String, String> blobs = new ConcurrentHashMap<>();
    private HttpServer http;
    private Server broker;
    private MqttClient publisher;
    private ScheduledExecutorService clock;
    private String mqtt;

    public Servers() throws IOException {
        router = new Router(new File(System.getProperty("bussit.data", "stubs/server/data.json")));
    }

    public static void main(String[] args) throws Exception {
        Servers servers = new Servers().start();
        System.out.println("bussit.digitransit=" + System.getProperty("bussit.digitransit"));
        System.out.println("bussit.jsonblob=" + System.getProperty("bussit.jsonblob"));
        System.out.println("bussit.mqtt=" + System.getProperty("bussit.mqtt"));
        Thread.currentThread().join();
    }

    public Servers start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/geocoding/v1/search", exchange -> answer(exchange, 200, geocode(query(exchange), false)));
        http.createContext("/geocoding/v1/reverse", exchange -> answer(exchange, 200, geocode(query(exchange), true)));
        http.createContext("/routing/v1/routers/hsl/index/graphql",
                exchange -> answer(exchange, 200, router.execute(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
        http.createContext("/api/jsonBlob", this::jsonBlob);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        String address = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty("bussit.digitransit", address);
        System.setProperty("bussit.jsonblob", address);

        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(config));
        mqtt = "tcp://127.0.0.1:" + port;
        System.setProperty("bussit.mqtt", mqtt);
        publisher = new MqttClient(mqtt, "stand-in-" + UUID.randomUUID(), new MemoryPersistence());
        publisher.connect();
        clock = Executors.newSingleThreadScheduledExecutor();
        clock.scheduleAtFixedRate(this::publishVehicles, 0, 1, TimeUnit.SECONDS);
        return this;
    }

    public String digitransit() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String mqtt() {
        return mqtt;
    }

    public void stop() throws Exception {
        clock.shutdownNow();
        publisher.disconnect();
        publisher.close();
        broker.stopServer();
        http.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> parameters = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            parameters.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return parameters;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Every method other than POST is handled as a read, so a PUT or DELETE changes nothing here,
     * unlike jsonblob, which replaces or removes the blob.
     */
    private void jsonBlob(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String id = UUID.randomUUID().toString();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            blobs.put(id, body);
            exchange.getResponseHeaders().set("x-jsonblob", id);
            answer(exchange, 201, body);
        } else {
            String path = exchange.getRequestURI().getPath();
            String body = blobs.get(path.substring(path.lastIndexOf('/') + 1));
            answer(exchange, body == null ? 404 : 200, body == null ? "" : body);
        }
    }

    /**
     * Search: places whose name holds the text, inside the circle (radius in km), at most size.
     * Reverse: the places nearest to the point first, at most size.
     */
    private String geocode(Map<String, String> parameters, boolean reverse) throws IOException {
        List<Map<String, Object>> places = new ArrayList<>();
        for (Map<String, Object> address : router.addresses) {
            places.add(feature(address.get("name") + ", " + address.get("locality"), (String) address.get("name"),
                    (String) address.get("locality"), (String) address.get("region"), address, "address"));
        }
        for (Map<String, Object> stop : router.stops.values()) {
            places.add(feature(stop.get("name") + " " + stop.get("code") + ", " + stop.get("locality"), (String) stop.get("name"),
                    (String) stop.get("locality"), (String) stop.get("region"), stop, "stop"));
        }
        int size = Integer.parseInt(parameters.getOrDefault("size", "10"));
        List<Map<String, Object>> found = new ArrayList<>();
        if (reverse) {
            Map<String, Object> point = Map.of("lat", Double.parseDouble(parameters.get("point.lat")), "lon", Double.parseDouble(parameters.get("point.lon")));
            places.sort(Comparator.comparingDouble(place -> Router.distance(point, position(place))));
            found.addAll(places);
        } else {
            String text = parameters.getOrDefault("text", "").toLowerCase();
            // When no boundary.circle parameters are given, this stub still limits search to a
            // default circle, whereas Pelias then applies no circle at all.
            Map<String, Object> centre = Map.of("lat", Double.parseDouble(parameters.getOrDefault("boundary.circle.lat", "60.2")),
                    "lon", Double.parseDouble(parameters.getOrDefault("boundary.circle.lon", "24.936")));
            double radius = Double.parseDouble(parameters.getOrDefault("boundary.circle.radius", "100")) * 1000;
            for (Map<String, Object> place : places) {
                String name = (String) ((Map<?, ?>) place.get("properties")).get("name");
                // Matching is a plain case-insensitive substring test, and results keep their data
                // order, unlike Pelias search, which splits the text into tokens and ranks results
                // by relevance.
                if (name.toLowerCase().contains(text) && Router.distance(centre, position(place)) <= radius) {
                    found.add(place);
                }
            }
        }
        return Router.JSON.writeValueAsString(Map.of("type", "FeatureCollection", "features", found.subList(0, Math.min(size, found.size()))));
    }

    /**
     * Each feature carries only these five properties and a point, far fewer than a Pelias result,
     * which also has an id, gid, source and confidence, among others.
     */
    private static Map<String, Object> feature(String label, String name, String locality, String region, Map<String, Object> point, String layer) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("label", label);
        properties.put("name", name);
        properties.put("locality", locality);
        properties.put("region", region);
        properties.put("layer", layer);
        return Map.of("type", "Feature", "properties", properties,
                "geometry", Map.of("type", "Point", "coordinates", List.of(point.get("lon"), point.get("lat"))));
    }

    private static Map<String, Object> position(Map<String, Object> feature) {
        List<?> coordinates = (List<?>) ((Map<?, ?>) feature.get("geometry")).get("coordinates");
        return Map.of("lon", coordinates.get(0), "lat", coordinates.get(1));
    }

    /**
     * Publishes where each trip running now is, between the two stops it runs between, on the
     * topic /hfp/v1/journey/ongoing/mode/operator/vehicle/route/direction/headsign/start/next stop/geohash.
     */
    private void publishVehicles() {
        try {
            ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
            double second = now.toLocalTime().toNanoOfDay() / 1e9;
            for (Map<String, Object> pattern : router.patterns) {
                List<Map<String, Object>> stops = Router.stopsOf(pattern);
                List<Integer> minutes = Router.minutes(pattern);
                Map<String, Object> route = Router.routeOf(pattern);
                for (int start : Router.starts(pattern)) {
                    // Positions are interpolated in a straight line between stops along the
                    // timetable, so a vehicle always runs exactly on schedule, unlike live HFP
                    // data, which comes from the vehicles' own positioning.
                    double elapsed = (second - start) / 60;
                    if (elapsed < 0 || elapsed >= minutes.get(minutes.size() - 1)) {
                        continue;
                    }
                    int next = 1;
                    while (minutes.get(next) <= elapsed) {
                        next++;
                    }
                    Map<String, Object> a = stops.get(next - 1);
                    Map<String, Object> b = stops.get(next);
                    double part = (elapsed - minutes.get(next - 1)) / (minutes.get(next) - minutes.get(next - 1));
                    double lat = Router.number(a.get("lat")) + (Router.number(b.get("lat")) - Router.number(a.get("lat"))) * part;
                    double lon = Router.number(a.get("lon")) + (Router.number(b.get("lon")) - Router.number(a.get("lon"))) * part;
                    double dLat = Router.number(b.get("lat")) - Router.number(a.get("lat"));
                    double dLon = (Router.number(b.get("lon")) - Router.number(a.get("lon"))) * Math.cos(Math.toRadians(lat));
                    int heading = (int) ((Math.toDegrees(Math.atan2(dLon, dLat)) + 360) % 360);
                    double speed = Router.distance(a, b) / ((minutes.get(next) - minutes.get(next - 1)) * 60.0);
                    String routeId = ((String) route.get("gtfsId")).replace("HSL:", "");
                    String vehicle = routeId + pattern.get("directionId") + start / 60;
                    String mode = "SUBWAY".equals(route.get("mode")) ? "metro" : ((String) route.get("mode")).toLowerCase();
                    String startTime = LocalTime.ofSecondOfDay(start).toString();
                    // The geohash part holds only the integer degrees of lat and lon, while the
                    // HSL topic continues with further levels of decimal digits.
                    String topic = "/hfp/v1/journey/ongoing/" + mode + "/" + route.get("operator") + "/" + vehicle + "/" + routeId + "/"
                            + ((Integer) pattern.get("directionId") + 1) + "/" + pattern.get("headsign") + "/" + startTime + "/"
                            + ((String) b.get("gtfsId")).replace("HSL:", "") + "/" + (int) lat + ";" + (int) lon;
                    Map<String, Object> position = new HashMap<>();
                    position.put("desi", route.get("shortName"));
                    position.put("dir", String.valueOf((Integer) pattern.get("directionId") + 1));
                    position.put("oper", route.get("operator"));
                    position.put("veh", vehicle);
                    position.put("tst", Instant.now().toString());
                    position.put("tsi", String.valueOf(Instant.now().getEpochSecond()));
                    position.put("spd", speed);
                    position.put("hdg", heading);
                    position.put("lat", lat);
                    position.put("long", lon);
                    position.put("oday", now.toLocalDate().toString());
                    position.put("jrn", String.valueOf(start / 60));
                    position.put("line", routeId);
                    position.put("start", startTime);
                    position.put("stop_index", next);
                    position.put("source", "stand-in");
                    MqttMessage message = new MqttMessage(Router.JSON.writeValueAsBytes(Map.of("VP", position)));
                    publisher.publish(topic, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
