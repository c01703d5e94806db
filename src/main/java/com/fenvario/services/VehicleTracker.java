/*
 * Tracks live vehicle positions from an MQTT broker and draws them as markers on a Google map.
 * Topics are built from Subscription values and kept in activeSubscription: register connects a
 * client on its own thread and subscribes them, subscribe adds more, and unregister disconnects
 * and saves them for the next register. Each incoming message is parsed into a Vehicle and stored
 * by vehicle id with its local arrival time. A loop on a shared background handler thread draws
 * each stored vehicle inside the current bounds, with map changes run on the UI thread, drops
 * vehicles silent for 30 seconds, and schedules its next pass from the UI thread.
 */
package com.fenvario.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.fenvario.SummaryActivity;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.base.Optional;
import com.google.firebase.crash.FirebaseCrash;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

public class VehicleTracker implements MqttCallbackExtended {
	/**
	 * Default broker address, a secure WebSocket on port 443, used when the bussit.mqtt property
	 * is unset.
	 */
	private static final String URL = "wss://mqtt.hsl.fi:443";
	/**
	 * The broker's address, the setting bussit.mqtt, read when the tracker is built.
	 */
	private final String url = System.getProperty("bussit.mqtt", URL);
	/**
	 * The current client; register replaces it, and its connect thread compares against this field
	 * to tell whether it is still the live client.
	 */
	private MqttClient client;
	private GoogleMap map;
	private SummaryActivity summaryActivity;
	private volatile LatLngBounds bounds;
	/**
	 * Latest message per vehicle id. The MQTT callback thread writes it while the handler thread
	 * reads and prunes it, hence the concurrent map.
	 */
	private Map<String, Vehicle> vehicles = new ConcurrentHashMap<>();
	/**
	 * Vehicle id to the vehicle last drawn and its marker. Each redraw pass swaps in a new map,
	 * and whatever is left in the old one is removed from the map view.
	 */
	private Map<String, Pair<Vehicle, Marker>> vehicleMarkers = new ConcurrentHashMap<>();
	/**
	 * One background thread shared by all trackers; the redraw loop runs on it.
	 */
	private static final HandlerThread handlerThread = new HandlerThread("BackgroundHandler");

	private static final Handler HANDLER;

	static {
		// getLooper returns null for a thread that has not been started, so the thread is started
		// first.
		handlerThread.start();
		HANDLER = new Handler(handlerThread.getLooper());
	}

	// Redraws the vehicles and drops those not updated within the last 30 seconds.
	private final Runnable backgroundJob = new Runnable() {
		@Override
		public void run() {
			synchronized (VehicleTracker.this) {
				if (registered) {
					onVehicles(vehicles);
					final long lastUpdated = System.currentTimeMillis();
					// A vehicle is kept only if its last message arrived less than 30000 ms before
					// now. It is removed in place, so a message that arrives meanwhile is kept.
					vehicles.values().removeIf(vehicle -> vehicle.getLastUpdated() <= lastUpdated - (30 * 1000));
				}
			}
		}
	};

	/**
	 * Builds a marker icon from the type's circle, an arrow turned to the heading when one is
	 * known, and the label centred on top.
	 */
	private BitmapDescriptor getBitmapDescriptor(Vehicle vehicle) {
		Vehicle.VehicleMarkerOptions markerOptions = vehicle.getMarkerOptions();
		int circleType = TransportUtils.getVehicleCircle(markerOptions.getType());
		String label = markerOptions.getLabel();
		Bitmap bitmap = BitmapFactory.decodeResource(summaryActivity.getResources(), circleType);
		Bitmap.Config config = bitmap.getConfig();
		// getConfig can be null for some bitmap formats; ARGB_8888 keeps the copy drawable.
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		// A decoded resource can be immutable and Canvas needs a mutable bitmap, so a mutable copy
		// is drawn on.
		bitmap = bitmap.copy(config, true);
		Canvas canvas = new Canvas(bitmap);
		Integer hdg = markerOptions.getHdg();
		// A missing heading reads as -1 (see VehiclePosition.getHdg), so no arrow is drawn.
		if (hdg >= 0) {
			int resId = TransportUtils.getVehicleArrow(markerOptions.getType());
			Bitmap arrowBitmap = BitmapFactory.decodeResource(summaryActivity.getResources(), resId);
			Matrix matrix = new Matrix();
			// The arrow turns about its own centre by hdg - 90 degrees: a heading of 90 leaves it
			// unrotated, a heading of 0 turns it 90 degrees counter-clockwise. It is drawn from
			// the canvas origin.
			matrix.postRotate(hdg - 90, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2);
			canvas.drawBitmap(arrowBitmap, matrix, null);
			arrowBitmap.recycle();
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int color = ResourcesCompat.getColor(summaryActivity.getResources(), TransportUtils.getColor(markerOptions.getType()), null);
		paint.setColor(color);
		paint.setTextSize(TransportUtils.dpToPixel(summaryActivity, 8));

		Rect textRect = new Rect();
		paint.getTextBounds(label, 0, label.length(), textRect);
		// x centres the text width; y is the baseline, half the text height below the centre. For
		// a 48x48 bitmap and a 20x10 text box this gives x = 14 and y = 29.
		canvas.drawText(label, (bitmap.getWidth() - textRect.width()) / 2, (bitmap.getHeight() + textRect.height()) / 2, paint);
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
		bitmap.recycle();
		return bitmapDescriptor;
	}

	/**
	 * Read by the handler, connect and UI threads, so volatile; true from register until
	 * unregister or a failed connect.
	 */
	private volatile boolean registered = false;
	/**
	 * Topics saved by unregister so the next register can subscribe them again.
	 */
	private ArrayList<String> subscriptionArray = new ArrayList<>();

	/**
	 * Topics wanted now; register's connect thread and connectComplete subscribe each of them, and
	 * subscribe skips one already here.
	 */
	private ArrayList<String> activeSubscription = new ArrayList<>();
	/**
	 * Fills the geohash levels of topic with the digits both corners of the bounds share. Each
	 * coordinate is formatted with three decimals and split at the point. When the integer parts
	 * of latitude and of longitude both match, geohash_level becomes "lat;lng". Then the first and
	 * second decimal digits are paired, latitude then longitude, into geohash_0 and geohash_1,
	 * stopping at the first place where either differs. Corners 60.171,24.945 and 60.162,24.931
	 * give "60;24" and "19", then stop at 7 against 6.
	 */
	private void modifyTopic(Subscription topic) {
		try {
			LatLng northEast = bounds.northeast;
			LatLng southWest = bounds.southwest;

			String northLatitude = String.format("%05.3f",northEast.latitude);
			String[] latitudes = northLatitude.split("\\.");
			String[] longitudes = String.format("%05.3f",northEast.longitude).split("\\.");
			String[] southLatitudes = String.format("%05.3f",southWest.latitude).split("\\.");
			String[] southLongitudes = String.format("%05.3f",southWest.longitude).split("\\.");

			if (latitudes[0].equals(southLatitudes[0])
					&& longitudes[0].equals(southLongitudes[0])) {
				topic.setGeohash_level(latitudes[0]+";"+longitudes[0]);
			}
			String latitude = latitudes[1];
			String longitude = longitudes[1];
			String southLatitude = southLatitudes[1];
			String southLongitude = southLongitudes[1];
			for (int x=0;x<2;x++) {
				char charA = latitude.charAt(x);
				char charB = longitude.charAt(x);
				char charC = southLatitude.charAt(x);
				char charD = southLongitude.charAt(x);
				if (charA == charC && charB == charD) {
					if (x==2) {
						topic.setGeohash_2(""+charA+charB);
					} else if (x == 1) {
						topic.setGeohash_1(""+charA+charB);
					} else if (x==0){
						topic.setGeohash_0(""+charA+charB);
					}
				} else {
					break;
				}
			}
		} catch (Exception e) {
			// Any failure, such as bounds not yet set, is reported and leaves the levels set so
			// far.
			FirebaseCrash.report(e);
		}
	}

	/**
	 * Nothing is done here; automatic reconnect is set in register, so the client reconnects
	 * itself and connectComplete subscribes again.
	 */
	@Override
	public void connectionLost(Throwable cause) {

	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI) {
		// An automatic reconnect opens a clean session, so the active topics are subscribed again,
		// off the client's callback thread.
		if (reconnect) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (VehicleTracker.this) {
						for (final String topic : activeSubscription) {
							try {
								client.subscribe(topic);
							} catch (Exception e) {
								FirebaseCrash.report(e);
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * One vehicle's latest message: the parsed VP position plus the topic it came on and its local
	 * arrival time, from which its type, route and age are derived. Unknown JSON fields are
	 * ignored.
	 */
	@Data
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Vehicle {
		@Data
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class VehiclePosition {
			private String desi;
			private String dir;
			private String oper;
			private String veh;
			private String tst;
			private String tsi;
			private double spd;
			/**
			 * Boxed so a message without a heading leaves it null.
			 */
			private Integer hdg;
			private double lat;
			private double lng;
			private double odo;
			private String oday;
			private String jrn;
			private String line;
			private String start;
			private int stop_index;
			private String source;

			/**
			 * A null heading reads as -1, which getBitmapDescriptor treats as no arrow and
			 * correctBearing as unknown.
			 */
			public int getHdg() {
				return Optional.fromNullable(hdg).or(-1);
			}

			public void setHdg(int hdg) {
				this.hdg = hdg;
			}

			@JsonGetter(value = "long")
			public double getLng() {
				return lng;
			}

			@JsonSetter(value = "long")
			public void setLng(double lon) {
				this.lng = lon;
			}

			@Override
			public String toString() {
				return "VPClass{desi='" + desi + "', dir='" + dir + "', oper='" + oper + "', veh='" + veh + "', tst='"
						+ tst + "', tsi='" + tsi + "', spd=" + spd + ", hdg=" + hdg + ", lat=" + lat + ", lng=" + lng
						+ ", odo=" + odo + ", oday='" + oday + "', jrn='" + jrn + "', line='" + line + "', start='"
						+ start + "', stop_index=" + stop_index + ", source='" + source + "'}";
			}
		}

		/**
		 * The values an icon depends on, taken from a Vehicle by getMarkerOptions.
		 */
		@Data //Lombok Shortcut for Getters, Equals, HashCode
		@AllArgsConstructor
		public static class VehicleMarkerOptions {
			private String type;
			private int hdg;
			private String label;

			@Override
			public String toString() {
				return "MqttWrapper.Vehicle.VehicleMarkerOptions(type=" + getType() + ", hdg=" + getHdg() + ", label="
						+ getLabel() + ")";
			}
		}

		/**
		 * Reads the route level of the topic. With the layout getTopicString builds, the leading
		 * slash gives an empty first segment, so in /hfp/v1/journey/ongoing/bus/op/veh/route/...
		 * index 8 is route and the result is "HSL:route".
		 */
		@JsonIgnore
		public String getLine() {
			String[] pathSegments = topic.split("/");
			return "HSL:"+pathSegments[8];
		}

		/**
		 * Local time in ms when the message arrived, set by messageArrived; the redraw loop drops
		 * vehicles older than 30 s by it.
		 */
		private long lastUpdated;

		@JsonProperty("VP")
		private VehiclePosition VP;

		/**
		 * The MQTT topic the message arrived on, set after parsing; type and line are read from
		 * it.
		 */
		@JsonIgnore
		private String topic;

		@JsonIgnore
		public int getCircle() {
			return TransportUtils.getCircle(getType());
		}

		/**
		 * Key in vehicles and vehicleMarkers, so two messages with the same veh value replace each
		 * other.
		 */
		@JsonIgnore
		public String getVehichleId() {
			return VP.getVeh();
		}

		@JsonIgnore
		public LatLng getPosition() {
			return new LatLng(VP.lat, VP.getLng());
		}

		@JsonIgnore
		public String getType() {
			return TransportUtils.getTypeFromTopic(topic);
		}

		/**
		 * Never null: the designation when present, otherwise an empty string, also when VP is
		 * missing, so the icon can always measure it.
		 */
		@JsonIgnore
		public String getLabel() {
			try {
				String desi = VP.desi;
				if (!TextUtils.isEmpty(desi)) {
					return desi;
				}
			} catch (Exception e) {

			}
			return "";
		}

		@JsonIgnore
		public VehicleMarkerOptions getMarkerOptions() {
			return new VehicleMarkerOptions(getType(), VP.getHdg(), getLabel());
		}

		/**
		 * Fills in a heading of 0 or less from the same vehicle's previous message. When the
		 * positions are more than 10 apart by TransportUtils.distFrom, the heading is atan2 of the
		 * longitude and latitude changes in degrees, clockwise from north: a move due east gives
		 * 90, due north gives 0. Otherwise the previous heading is copied. lastVehicle must not be
		 * null.
		 */
		@JsonIgnore
		public void correctBearing(Vehicle lastVehicle) {
			if (VP.getHdg() <= 0) {
				if (TransportUtils.distFrom(getPosition(), lastVehicle.getPosition()) > 10.0f) {
					LatLng current = getPosition();
					double deltaY = current.latitude - lastVehicle.getPosition().latitude;
					double deltaX = current.longitude - lastVehicle.getPosition().longitude;
					VP.setHdg((int) Math.toDegrees(Math.atan2(deltaX, deltaY)));
				} else {
					VP.setHdg(lastVehicle.getVP().getHdg());
				}
			}
		}

		@Override
		public String toString() {
			return "MqttWrapper.Vehicle(lastUpdated=" + getLastUpdated() + ", VP=" + getVP() + ", topic=" + getTopic()
					+ ")";
		}

		public Vehicle() {
			
		}
		public Vehicle(long lastUpdated, VehiclePosition vp, String topic) {
			this.lastUpdated = lastUpdated;
			VP = vp;
			this.topic = topic;
		}
	}

	/**
	 * Nothing here publishes, so there is no delivery to follow.
	 */
	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {

	}

	/**
	 * The levels of a topic filter below the fixed /hfp/v1/journey/ongoing prefix; a null level
	 * matches any value. The long constructor takes them in topic order, its four location
	 * arguments filling geohash_level, geohash_0, geohash_1 and geohash_2.
	 */
	@NoArgsConstructor
	@Data
	public static class Subscription {

		private final static String prefix = "hfp";
		private final static String version = "v1";
		private final static String type = "journey";
		private final static String temporal_type = "ongoing";

		private String transport_mode;
		private String operator_id;

		private String vehicle_number;
		private String route_id;

		private String direction_id;
		private String headsign;

		private String start_time;

		private String next_stop;

		private String geohash_level;
		private String geohash_0;
		private String geohash_1;
		private String geohash_2;

		public Subscription(String transport_mode, String operator_id, String vehicle_number, String route_id, String direction_id, String headsign,
							String start_time, String next_stop_id, String locationHash0, String locationHash1, String locationHash2, String locationHash3) {
			this.transport_mode = transport_mode;
			this.operator_id = operator_id;
			this.vehicle_number = vehicle_number;
			this.route_id = route_id;
			this.direction_id = direction_id;
			this.headsign = headsign;
			this.start_time = start_time;
			this.next_stop = next_stop_id;
			this.geohash_level = locationHash0;
			this.geohash_0 = locationHash1;
			this.geohash_1 = locationHash2;
			this.geohash_2 = locationHash3;
		}

		/**
		 * Builds the location tail from geohash_2 up to geohash_level. While nothing is set it
		 * stays "#", matching all remaining levels; once a deeper level is set, each unset level
		 * above it becomes "+". With only geohash_0 = "12" the result is "+/12/#".
		 */
		public String buildGeoHash() {
			String geoHash = "#";
			if (geohash_2 != null) {
				geoHash = geohash_2;
			}
			if (geohash_1 != null) {
				geoHash = geohash_1 + "/" + geoHash;
			} else {
				if (!geoHash.equals("#")) {
					geoHash = "+/" + geoHash;
				}
			}
			if (geohash_0 != null) {
				geoHash = geohash_0 + "/" + geoHash;
			} else {
				if (!geoHash.equals("#")) {
					geoHash = "+/" + geoHash;
				}
			}

			if (geohash_level != null) {
				geoHash = geohash_level + "/" + geoHash;
			} else {
				if (!geoHash.equals("#")) {
					geoHash = "+/" + geoHash;
				}
			}
			return geoHash;
		}

		// Builds the topic; unset levels become "+" wildcards, an unset tail stays "#".
		public String getTopicString() {
			String topic = buildGeoHash();
			if (next_stop != null) {
				topic = next_stop + "/" + topic;
			} else {
				if (!topic.equals("#")) {
					topic = "+/" + topic;
				}
			}
			if (start_time != null) {
				topic = start_time + "/" + topic;
			} else {
				if (!topic.equals("#")) {
					topic = "+/" + topic;
				}
			}
			if (headsign != null) {
				topic = headsign + "/" + topic;
			} else {
				if (!topic.equals("#")) {
					topic = "+/" + topic;
				}
			}
			if (direction_id != null) {
				topic = direction_id + "/" + topic;
			} else {
				if (!topic.equals("#")) {
					topic = "+/" + topic;
				}
			}
			if (route_id != null) {
				topic = route_id + "/" + topic;
			} else {
				if (!topic.equals("#")) {
					topic = "+/" + topic;
				}
			}
			if (vehicle_number != null) {
				topic = vehicle_number + "/" + topic;
			} else {
				if (!topic.equals("#")) {
					topic = "+/" + topic;
				}
			}
			if (operator_id != null) {
				topic = operator_id + "/" + topic;
			} else {
				if (!topic.equals("#")) {
					topic = "+/" + topic;
				}
			}
			// transport_mode adds "+" even to a bare "#": with every field null the topic is
			// /hfp/v1/journey/ongoing/+/#, with only transport_mode "bus" it is
			// /hfp/v1/journey/ongoing/bus/#, and with only geohash_0 "12" nine "+" levels come
			// before 12/#.
			if (transport_mode != null) {
				topic = transport_mode + "/" + topic;
			} else {
				topic = "+/" + topic;
			}
			topic = "/" + prefix +
					"/" + version +
					"/" + type +
					"/" + temporal_type +
					"/" + topic;
			return topic;
		}

		@Override
		public String toString() {
			return "MqttWrapper.Subcription(transport_mode=" + getTransport_mode() + ", operator_id=" + getOperator_id()
					+ ", vehicle_number=" + getVehicle_number() + ", route_id=" + getRoute_id() + ", direction_id="
					+ getDirection_id() + ", headsign=" + getHeadsign() + ", start_time=" + getStart_time()
					+ ", next_stop=" + getNext_stop() + ", geohash_level=" + getGeohash_level() + ", geohash_0="
					+ getGeohash_0() + ", geohash_1=" + getGeohash_1() + ", geohash_2=" + getGeohash_2() + ")";
		}
	}

	/**
	 * Runs on the client's callback thread. A newer message for the same vehicle replaces the
	 * older one, and the age used for pruning is the local clock, not a time from the payload. A
	 * payload that does not parse throws out to the client.
	 */
	@Override
	public void messageArrived(final String topic, final MqttMessage message) throws IOException {
		Vehicle wrapper = TransportUtils.MAPPER.readValue(message.getPayload(), Vehicle.class);
		wrapper.setTopic(topic);
		wrapper.setLastUpdated(System.currentTimeMillis());
		vehicles.put(wrapper.getVehichleId(), wrapper);
	}

	/**
	 * Removes every drawn marker and forgets all vehicles, so a later register starts from an
	 * empty map.
	 */
	private void cleanMarkers() {
		if(vehicleMarkers == null) return;
		for (Map.Entry<String, Pair<Vehicle, Marker>> vehicleMarker : this.vehicleMarkers.entrySet()) {
			vehicleMarker.getValue().second.remove();
		}
		this.vehicleMarkers.clear();
		this.vehicles.clear();
	}

	/**
	 * Keeps the given map and activity and, unless already registered, creates a client whose id
	 * joins a random UUID and the current time, and connects it in the background. Null arguments
	 * are ignored.
	 */
	public synchronized void register(GoogleMap map, SummaryActivity summaryActivity) {
		if(map == null || summaryActivity == null) return;
		this.map = map;
		this.summaryActivity = summaryActivity;
		if (!registered) {
			try {
				UUID uuid = UUID.randomUUID();
				final MqttClient client = new MqttClient(url, "Bussit-" + uuid.toString() + "-" + System.currentTimeMillis(), new MemoryPersistence());
				this.client = client;
				// Connecting blocks, so it runs on its own thread and without the lock: register,
				// subscribe and unregister do not wait for it. registered is set at once, so a
				// second register makes no second client; the redraw loop starts after a successful
				// connect, and a failed one clears the flag again.
				registered = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							MqttConnectOptions connectOptions = new MqttConnectOptions();
							connectOptions.setAutomaticReconnect(true);
							client.connectWithResult(connectOptions);
							synchronized (VehicleTracker.this) {
								// A client that unregister left behind during the connect is closed.
								if (!registered || client != VehicleTracker.this.client) {
									client.disconnect();
									client.close();
									return;
								}
								// Merges saved topics into the active ones without duplicates:
								// saved [A, B] and active [B, C] leave active [B, C, A].
								subscriptionArray.removeAll(activeSubscription);
								activeSubscription.addAll(subscriptionArray);

								// The callback is set before subscribing so the first messages on
								// each topic reach messageArrived.
								client.setCallback(VehicleTracker.this);
								for (final String topic : activeSubscription) {
									try {
										// Each topic is unsubscribed and subscribed again; a
										// failure on one is reported and the rest still go ahead.
										client.unsubscribe(topic);
										client.subscribe(topic);
									} catch (Exception e) {
										FirebaseCrash.report(e);
									}
								}
								// Starts the redraw loop; each pass schedules the next one.
								HANDLER.post(backgroundJob);
								subscriptionArray.clear();
							}
						} catch (Exception e) {
							FirebaseCrash.report(e);
							// The flag is cleared only if no newer client has replaced this one,
							// so a later register can try again.
							synchronized (VehicleTracker.this) {
								if (client == VehicleTracker.this.client) {
									registered = false;
								}
							}
						}
					}
				}).start();

			} catch (Exception e) {
				FirebaseCrash.report(e);
			}
		}

	}

	/**
	 * Draws the given vehicles on the map inside the current bounds, reusing each vehicle's
	 * previous marker when it has one and removing markers of vehicles not drawn this time.
	 * Returns at once until register has set a map and activity.
	 */
	public void onVehicles(Map<String, Vehicle> vehicles) {
		if (this.map == null) return;
		if(summaryActivity == null) return;
		// The values are copied first, so messages arriving during the pass do not change the list
		// being walked.
		List<Vehicle> vehicleList = new ArrayList<>();
		for (Map.Entry<String, Vehicle> vehicleEntry : vehicles.entrySet()) {
			vehicleList.add(vehicleEntry.getValue());
		}
		// Map calls run on the UI thread, so each change is queued here and run together below;
		// the runnables fill tempMarker, which becomes the next vehicleMarkers.
		final List<Runnable> runnables = new ArrayList<>();
		final Map<String, Pair<Vehicle, Marker>> tempMarker = new HashMap<>();
		for (final Vehicle vehicle : vehicleList) {
			try {
				// A vehicle outside the bounds gets no marker; its old one stays in vehicleMarkers
				// and is removed below.
				if(this.bounds.contains(vehicle.getPosition())) {
					// Taking the previous marker out of vehicleMarkers marks it as reused, so what
					// remains there afterwards belongs to vehicles no longer drawn.
					final Pair<Vehicle, Marker> pair = vehicleMarkers.remove(vehicle.getVehichleId());
					if(pair != null) {
						// The previous message supplies a heading when this one has none.
						vehicle.correctBearing(pair.first);
					}
					final BitmapDescriptor bitmapDescriptor = getBitmapDescriptor(vehicle);
					if (pair == null) {
						final MarkerOptions option = new MarkerOptions();
						// Centred on the position and flat, so the icon lies on the map and turns
						// with it.
						option.anchor(0.5f, 0.5f);
						option.flat(true);
						option.icon(bitmapDescriptor);
						option.position(vehicle.getPosition());
						option.zIndex(100);
						runnables.add(new Runnable() {
							@Override
							public void run() {
								try {
									Marker marker = map.addMarker(option);
									tempMarker.put(vehicle.getVehichleId(), Pair.create(vehicle, marker));
									marker.setTag(vehicle);
								} catch (Exception e) {
									FirebaseCrash.report(e);
								}
							}
						});
						continue;
					} else {
						runnables.add(new Runnable() {
							@Override
							public void run() {
								try {
									tempMarker.put(vehicle.getVehichleId(), Pair.create(vehicle, pair.second));
									pair.second.setIcon(bitmapDescriptor);
									animateMarker(vehicle.getPosition(), pair.second);
								} catch (Exception e) {
									FirebaseCrash.report(e);
								}
							}
						});
					}
				}
			} catch (Exception e) {
				FirebaseCrash.report(e);
			}
		}
		// Captured before vehicleMarkers is swapped below.
		final Map<String, Pair<Vehicle, Marker>> oldMarker = vehicleMarkers;
		summaryActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (Map.Entry<String, Pair<Vehicle, Marker>> vehicleMarker : oldMarker.entrySet()) {
					vehicleMarker.getValue().second.remove();
				}
				oldMarker.clear();
				for(Runnable runnable : runnables) {
					runnable.run();
				}
				// Next pass after 60 ms per queued marker, clamped to 1 to 10 s: 5 vehicles give
				// 1000 ms, 50 give 3000, 200 give 10000. It is posted only after the UI work, so
				// passes do not overlap.
				int delay = Math.min(Math.max(1000, runnables.size() * 60), 10000);
				// backgroundJob does nothing once registered is false, so after unregister no
				// further pass is posted and the loop ends.
				HANDLER.postDelayed(backgroundJob, delay);
				if(!registered) cleanMarkers(); // remove the markers if we are no longer registered.
			}
		});
		// The swap happens as soon as the work is queued; tempMarker is filled when the UI thread
		// runs it, before the next pass is posted.
		vehicleMarkers = tempMarker;
	}

	/**
	 * Moves the marker in a straight line from where it is now to finalPosition over 500 ms; a
	 * null marker is skipped.
	 */
	public void animateMarker(final LatLng finalPosition, final Marker marker) {
		if (marker == null) return;
		final LatLng startPosition = marker.getPosition();
		final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearLatLngInterpolator();
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
		valueAnimator.setDuration(500);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				try {
					float v = animation.getAnimatedFraction();
					LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, finalPosition);
					marker.setPosition(newPosition);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		valueAnimator.start();
	}

	/**
	 * Records the topic and subscribes it on a new thread, since the client's calls block. It goes
	 * into activeSubscription even with no client yet, so register's connect thread subscribes it
	 * later; a topic already there is ignored.
	 */
	public synchronized void subscribe(final Subscription topicObj) {
		final String topic = topicObj.getTopicString();
		if (topic != null && !this.activeSubscription.contains(topic)) {
			activeSubscription.add(topic);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (client != null) {
							client.unsubscribe(topic);
							client.subscribe(topic);
						}
					} catch (Exception e) {
						FirebaseCrash.report(e);
					}
				}
			}).start();
		}
	}

	/**
	 * Forgets the active and saved topics without changing the broker subscriptions, so a later
	 * register or reconnect subscribes none of them.
	 */
	public synchronized void clear() {
		this.subscriptionArray.clear();
		this.activeSubscription.clear();
	}

	/**
	 * registered is cleared first so the redraw loop and a connect still in progress see it.
	 * Active topics are saved for the next register, and the markers and vehicles are dropped.
	 */
	public synchronized void unregister() {
		try {
			registered = false;
			if (this.client != null && this.client.isConnected()) {
				this.client.disconnect();
			}
			subscriptionArray.addAll(activeSubscription);
			this.activeSubscription.clear();
			cleanMarkers();
			// Closing also ends an automatic reconnect. A client still connecting throws here and
			// is closed by its connect thread.
			if (this.client != null) {
				this.client.close();
			}
		} catch (Exception e) {
			FirebaseCrash.report(e);
		}
	}

	/**
	 * Visible area; only vehicles inside it are drawn. volatile, as the redraw pass reads it on
	 * the handler thread.
	 */
	public void setBounds(LatLngBounds bounds) {
		this.bounds = bounds;
	}

	/**
	 * Linear step between two positions, used by animateMarker.
	 */
	private interface LatLngInterpolator {
		LatLng interpolate(float fraction, LatLng a, LatLng b);

		class LinearLatLngInterpolator implements LatLngInterpolator {
			@Override
			public LatLng interpolate(float fraction, LatLng a, LatLng b) {

				double lat;
				double lng;
				{
					double deltaLat = (b.latitude - a.latitude);
					lat = deltaLat * fraction + a.latitude;
				}
				{
					double deltaLng = (b.longitude - a.longitude);

					// Take the shortest path across the 180th meridian.
					if (Math.abs(deltaLng) > 180) {
						// From 179 to -179 the change is -358, which becomes 2, so halfway the
						// longitude is 180 rather than 0.
						deltaLng -= Math.signum(deltaLng) * 360;
					}
					lng = deltaLng * fraction + a.longitude;
				}
				return new LatLng(lat, lng);
			}
		}
	}

}
