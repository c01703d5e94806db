/*
 * Static helpers that turn user settings, line codes and transport modes into routing-request
 * parameters, display labels and drawable, color and string resource ids, plus some geometry and
 * text utilities. Two type vocabularies run side by side. Numeric type ids carried as strings (2
 * tram, 6 metro, 7 ferry, 12 or 13 train, anything else bus, plus "walk") are produced by
 * getTypeFromJore and getTypeFromTopic and read by the String-taking lookups. Mode names such as
 * BUS or SUBWAY, read from Leg and Route, go through the FromMode helpers. The date and hour
 * formatters are static and shared by every caller.
 */
package com.fenvario.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvario.R;
import com.fenvario.geocode.Feature;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.Stop;
import com.fenvario.model.Itinerary;
import com.fenvario.model.Leg;
import com.fenvario.model.Route;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crash.FirebaseCrash;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class TransportUtils {
	/**
	 * Radius in meters used for every conversion below; with it one degree of latitude is 6366198
	 * × π / 180 ≈ 111,111 m.
	 */
	public static final double EARTHRADIUS = 6366198;
	public static final ObjectMapper MAPPER = new ObjectMapper();
	public static final SimpleDateFormat HOUR_FORMAT_SEMI_COLUMN = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Matches codes starting 1010 or 1000 to 1009; getTypeFromJore treats these as tram.
	 */
	private static java.util.regex.Pattern TRAM_PATTERN = java.util.regex.Pattern.compile("^10(10|0[0-9])");
	public static final SimpleDateFormat HOUR_FORMAT_COLUMN = new SimpleDateFormat("HH:mm");

	public static int dpToPixel(Context context, int dpValue) {

		// The int cast truncates: density 1.5 and 5 dp give 7.5, returned as 7.
		float d = context.getResources().getDisplayMetrics().density;
		int margin = (int) (dpValue * d);

		return margin;
	}

	public static String getTransportTypeParam(boolean bus, boolean tram, boolean metro, boolean train) {
		List<String> transportType = new ArrayList<>();
		// FERRY and WALK are included whatever the flags say; bus and metro alone give
		// "FERRY,WALK,BUS,SUBWAY".
		transportType.add("FERRY");

		transportType.add("WALK");

		if (bus) {
			transportType.add("BUS");
		}

		if (tram) {
			transportType.add("TRAM");
		}

		if (metro) {
			transportType.add("SUBWAY");
		}

		if (train) {
			transportType.add("RAIL");
		}

		return TextUtils.join(",", transportType);
	}

	public static String getChangeMarginParam(int changeMargin) {

		// Settings 4, 5 and 6 are remapped to 5, 7 and 10; any other value is sent as is, so 3
		// gives "3".
		switch (changeMargin) {
		case 4:
			return "5";
		case 5:
			return "7";
		case 6:
			return "10";
		}

		return changeMargin + "";
	}


	public static String getDateParam(Calendar cal) {
		// A null calendar means the current date, so callers may leave the time unset.
		if (cal != null) {
			return DATE_FORMAT.format(cal.getTime());
		} else {
			return DATE_FORMAT.format(new Date());
		}
	}

	public static String getHourParam(Calendar cal) {
		if (cal != null) {
			return HOUR_FORMAT.format(cal.getTime());
		} else {
			return HOUR_FORMAT.format(new Date());
		}
	}



	/**
	 * Derives the display line from a padded code, where index 4 is a letter suffix and index 5 a
	 * variant. For example "1055B" pads to "1055B ", c is 'B', digits 1 to 4 give 55, and the
	 * result is "55B". "1202A" takes only digits 2 to 4 and gives "2A". A 'P' suffix moves to the
	 * front, so "4560P" gives "P560". Any parse failure is reported and yields an empty string.
	 */
	public static String getLine(Resources res, String head) {
		try {
			// Padding to six characters keeps charAt(4) and charAt(5) in range for short codes.
			while (head.length() < 6) {
				head += " ";
			}

			char c = head.charAt(4);
			char c2 = head.charAt(5);

			// The branch order matters: a "3" prefix returns just the suffix letter, as "3001K"
			// gives "K", before any number is parsed.
			if (head.startsWith("3")) {
				return new String(c + "").trim();
			}

			if (head.startsWith("1300")) {
				if (res == null) {
					return c + "";
				}
				return res.getString(R.string.metro);
			}

			if (head.startsWith("1019")) {
				if (res == null) {
					return "F";
				}
				return res.getString(R.string.ferry);
			}

			// Returns characters 2 to 4 trimmed, so "1104  " gives "04".
			if (head.startsWith("110")) {
				return head.subSequence(2, 5).toString().trim();
			}

			int line;
			if (head.startsWith("12") || head.startsWith("29")) {
				line = Integer.parseInt(head.substring(2, 4).trim());
			} else {
				line = Integer.parseInt(head.substring(1, 4).trim());
			}

			if ('P' == c) {
				return new String("" + c + line + c2).trim();
			}

			// A digit in the variant slot is dropped, so "2102 1" gives "102" rather than "1021".
			if (Character.isDigit(c2)) {
				c2 = ' ';
			}

			return new String("" + line + c + c2).trim();

		} catch (Exception e) {
			FirebaseCrash.report(e);
			return "";
		}
	}


	public static String getTransportLabel(Resources res, String type,
			String name) {

		try {

			// A type that isn't a number throws before getLine runs and ends in an empty label.
			int typeInt = Integer.parseInt(type);
			String label = getLine(res, name);

			// Without resources the line label from getLine is kept even for metro and ferry.
			if (res != null) {
				switch (typeInt) {
				case 6:
					label = res.getString(R.string.metro);
					break;
				case 7:
					label = res.getString(R.string.ferry);
					break;
				}
			}

			return label;
		} catch (Exception e) {
			FirebaseCrash.report(e);
		}

		return "";
	}

	public static int getIcon(String type) {

		if ("walk".equalsIgnoreCase(type)) {
			return R.drawable.ic_walk_black_48dp;
		}

		// Any value other than "walk" must parse as an int; other text throws
		// NumberFormatException to the caller.
		switch (Integer.parseInt(type)) {
		case 2:
			return R.drawable.ic_tram_car;

		case 12:
		case 13:
			return R.drawable.ic_train;

		case 6:
			return R.drawable.ic_metro;

		case 7:
			return R.drawable.ic_ferry;

		default:
			return R.drawable.ic_bus;

		}
	}

	public static int getColor(String type) {

		if ("walk".equalsIgnoreCase(type)) {
			return R.color.black;
		}

		switch (Integer.parseInt(type)) {
		case 2:
			return R.color.tramColor;

		case 12:
		case 13:
			return R.color.trainColor;

		case 6:
			return R.color.metroColor;

		case 7:
			return R.color.ferryColor;

		default:
			return R.color.busColor;

		}
	}

	public static int getCircle(String type) {

		if ("walk".equalsIgnoreCase(type)) {
			return R.drawable.ic_walk_circle;
		}

		switch (Integer.parseInt(type)) {
		case 2:
			return R.drawable.ic_tram_circle;

		case 12:
		case 13:
			return R.drawable.ic_train_circle;

		case 6:
			return R.drawable.ic_metro_circle;

		case 7:
			return R.drawable.ic_ferry_circle;

		default:
			return R.drawable.ic_bus_circle;

		}
	}

	public static String getTransportType(Resources res, String type) {

		if ("walk".equalsIgnoreCase(type)) {
			return res.getString(R.string.walk);
		}

		switch (Integer.parseInt(type)) {
		case 2:
			return res.getString(R.string.tram);

		case 12:
		case 13:
			return res.getString(R.string.train);

		case 6:
			return res.getString(R.string.metro);

		case 7:
			return res.getString(R.string.ferry);

		default:
			return res.getString(R.string.bus);

		}
	}

	public static String getTypeFromTopic(String topicVehicles) {
		// The sixth topic segment holds the transport mode

		String[] params = topicVehicles.split("/");

		// String.split drops trailing empty pieces, so a topic ending in slashes can still count
		// as too short. With fewer than six pieces the result is "walk"; with six or more and an
		// unknown mode it falls back to "1", the bus id.
		if (params.length > 5) {
			if ("tram".equalsIgnoreCase(params[5])) {
				return "2";
			}

			if ("subway".equalsIgnoreCase(params[5])
					|| "metro".equalsIgnoreCase(params[5])) {
				return "6";
			}

			if ("ferry".equalsIgnoreCase(params[5])) {
				return "7";
			}

			if ("rail".equalsIgnoreCase(params[5])
					|| "train".equalsIgnoreCase(params[5])) {
				return "12";
			}
		} else {
			return "walk";
		}

		return "1";
	}

	public static int getVehicleCircle(String type) {

		int typeInt = 1;
		try {
			// Unlike getIcon and getColor, a non-numeric type is caught here and shown with the
			// unknown-vehicle drawable.
			typeInt = Integer.parseInt(type);
		} catch (Exception ignored) {

			return R.drawable.ic_unknown_vehicle_circle;
		}

		switch (typeInt) {
		case 2:
			return R.drawable.ic_tram_vehicle_circle;

		case 12:
		case 13:
			return R.drawable.ic_train_vehicle_circle;

		case 6:
			return R.drawable.ic_metro_vehicle_circle;

		case 7:
			return R.drawable.ic_ferry_vehicle_circle;

		default:
			return R.drawable.ic_bus_vehicle_circle;

		}
	}

	public static int getVehicleArrow(String type) {

		int typeInt = 1;
		try {
			typeInt = Integer.parseInt(type);
		} catch (Exception ignored) {

			return R.drawable.ic_unknown_vehicle_arrow;
		}

		switch (typeInt) {
		case 2:
			return R.drawable.ic_tram_vehicle_arrow;

		case 12:
		case 13:
			return R.drawable.ic_train_vehicle_arrow;

		case 6:
			return R.drawable.ic_metro_vehicle_arrow;

		case 7:
			return R.drawable.ic_ferry_vehicle_arrow;

		default:
			return R.drawable.ic_bus_vehicle_arrow;

		}
	}

	public static int getStopMarker(Stop stop) {

		int type;
		try {
			// The stop's first line decides the marker; a missing or empty line list, or any other
			// failure, gives the generic stop marker.
			type = getTypeFromJore(stop.getLines().get(0));


		} catch (Exception ex) {
			return R.drawable.ic_stop_marker;
		}

		switch (type) {
		case 2:
			return R.drawable.ic_tram_marker;

		case 12:
		case 13:
			return R.drawable.ic_train_marker;

		case 6:
			return R.drawable.ic_metro_marker;

		case 7:
			return R.drawable.ic_ferry_marker;

		default:
			return R.drawable.ic_bus_marker;

		}
	}

	public static int getTypeFromJore(String jore) {
		// Maps a JORE line code to a transport type id by its prefix

		while (jore.length() < 6) {
			jore += " ";
		}

		// "31M" must be tested before the wider "3" prefix, otherwise metro codes such as "31M1"
		// would come out as train (12).
		if (jore.startsWith("31M")) {
			return 6;
		}

		if (jore.startsWith("3")) {
			return 12;
		}

		if (jore.startsWith("1300")) {
			return 6;
		}

		if (jore.startsWith("1019")) {
			return 7;
		}

		// "1019" is already taken as ferry above; the tram pattern accepts only 1010 and 1000 to
		// 1009.
		if (TRAM_PATTERN.matcher(jore).find()) {
			return 2;
		}

		return 1;

	}


	public static String formatHour(Calendar calendar) {
		return HOUR_FORMAT_SEMI_COLUMN.format(calendar.getTime());
	}

	public static LatLng move(LatLng origLocation, double moveMetersNorth,
			double moveMetersEast) {

		// East-west meters shrink with latitude, so the longitude step uses the latitude of the
		// start point. At 60° cos is 0.5, and 1000 m east is about 0.018° against 0.009° for 1000
		// m north.
		double dLongitude = meterToLongitude(moveMetersEast,
				origLocation.latitude);
		double dLatitude = meterToLatitude(moveMetersNorth);

		return new LatLng(origLocation.latitude + dLatitude,
				origLocation.longitude + dLongitude);
	}

	public static double meterToLongitude(double meterToEast, double latitude) {
		// Near the poles the cosine nears zero and the degree step grows without bound.
		double radiusAtLatitude = EARTHRADIUS * Math.cos(Math.toRadians(latitude));
		return Math.toDegrees(meterToEast / radiusAtLatitude);
	}

	public static double meterToLatitude(double meterToNorth) {
		return Math.toDegrees(meterToNorth / EARTHRADIUS);
	}

	public static float distFrom(LatLng origStop, LatLng nearestStop) {

		if (origStop == null || nearestStop == null) {
			// With a missing point the earth radius is returned, so such a stop sorts as very far
			// away.
			return (float) EARTHRADIUS;
		}

		return distFrom(origStop.latitude, origStop.longitude,
				nearestStop.latitude, nearestStop.longitude);
	}

	public static float distFrom(double lat1, double lng1, double lat2,
			double lng2) {

		double earthRadius = EARTHRADIUS; // meters
		// Haversine formula: a is the squared half-chord between the points and c the central
		// angle in radians, so the distance is the radius times c.
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math
				.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math
				.sin(dLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		float distance = (float) (earthRadius * c);

		return distance;
	}

	public static String compress(String text) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzipStream = new GZIPOutputStream(baos);
		gzipStream.write(text.getBytes());
		gzipStream.flush();
		// Close must come before toByteArray because closing writes the gzip trailer.
		gzipStream.close();

		// URL_SAFE uses '-' and '_' instead of '+' and '/', and NO_WRAP leaves out line breaks, so
		// the text can go into a URL; decompress must decode with the same flags.
		return android.util.Base64.encodeToString(baos.toByteArray(),
				android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
	}

	public static String decompress(String input) throws IOException {
		String output = "";

		byte[] compressed = android.util.Base64.decode(input,
				android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);

		GZIPInputStream gzipStream = new GZIPInputStream(
				new ByteArrayInputStream(compressed));
		BufferedReader bf = new BufferedReader(new InputStreamReader(
				gzipStream));
		String outStr = "";
		String line;
		while ((line = bf.readLine()) != null) {
			outStr += line;
		}
		// Closing the reader also ends the gzip stream's native inflater.
		bf.close();

		output = outStr;

		return output;
	}

	public static String getCityFromCode(String number, int type) {
		String city = "";

		// Type 1 forces Helsinki whatever the prefix. Otherwise the first matching prefix wins,
		// and the two-letter prefixes keep Ka, Ke and Ki apart. An unmatched code gives an empty
		// string.
		if (number.startsWith("H") || type == 1) {
			city = "Helsinki";
		} else if (number.startsWith("E")) {
			city = "Espoo";
		} else if (number.startsWith("V")) {
			city = "Vantaa";
		} else if (number.startsWith("Ka")) {
			city = "Kauniainen";
		} else if (number.startsWith("Si")) {
			city = "Sipoo";
		} else if (number.startsWith("Si")) {
			city = "Sipoo";
		} else if (number.startsWith("Ke")) {
			city = "Kerava";
		} else if (number.startsWith("Ki")) {
			city = "Kirkkonummi";
		} else if (number.startsWith("Jä")) {
			city = "Järvenpää";
		} else if (number.startsWith("Ri")) {
			city = "Riihimäki";
		} else if (number.startsWith("Tu")) {
			city = "Tuusula";
		}

		return city;
	}

	public static GeoCode featureToGeocoding(Feature feature) {
		GeoCode ret = new GeoCode();

		// The locality is used, and the region only when the locality is null.
		ret.setCity(com.google.common.base.Optional.fromNullable(feature.getProperties().getLocality())
				.or(feature.getProperties().getRegion()));

		List<Double> coords = feature.getGeometry().getCoordinates();
		// Index 1 is read as latitude and index 0 as longitude, so the coords string is
		// "latitude,longitude".
		ret.setCoords(coords.get(1) + "," + coords.get(0));
		ret.setGeoCodingType(com.fenvario.geocode.GeoCode.GeoCodingType.ADDRESS);
		ret.setLatitude(coords.get(1));
		ret.setLongitude(coords.get(0));
		ret.setName(feature.getProperties().getLabel());
		ret.setMatchedName(feature.getProperties().getLabel());


		return ret;
	}

	public static void setOriginAndDestination(Itinerary it, GeoCode gcOrigin,
			GeoCode gcDestination) {

		try {
			List<Leg> legs = it.getLegs();
			// With a single leg the same leg receives both names.
			Leg legOrigin = legs.get(0);
			Leg legDestination = legs.get(legs.size() - 1);

			legOrigin.getFrom().setName(gcOrigin.getName());
			legDestination.getTo().setName(gcDestination.getName());
		} catch (Exception e) {

		}
	}

	public static int getColor(Leg leg) {
		return getColorFromMode(leg.getMode());
	}

	private static int getColorFromMode(String mode) {
		// Modes are compared without case; anything unlisted, including WALK, falls back to black.
		if ("BUS".equalsIgnoreCase(mode)) {
			return R.color.busColor;
		} else if ("FERRY".equalsIgnoreCase(mode)) {
			return R.color.ferryColor;
		} else if ("RAIL".equalsIgnoreCase(mode)) {
			return R.color.trainColor;
		} else if ("SUBWAY".equalsIgnoreCase(mode)) {
			return R.color.metroColor;
		} else if ("TRAM".equalsIgnoreCase(mode)) {
			return R.color.tramColor;
		} else
			return R.color.black;
	}

	public static int getIcon(Leg leg) {
        return getIconFromMode(leg.getMode());
    }

    public static int getIconFromMode(String mode) {
        if ("BUS".equalsIgnoreCase(mode)) {
			return R.drawable.ic_bus;
		} else if ("FERRY".equalsIgnoreCase(mode)) {
			return R.drawable.ic_ferry;
		} else if ("RAIL".equalsIgnoreCase(mode)) {
			return R.drawable.ic_train;
		} else if ("SUBWAY".equalsIgnoreCase(mode)) {
			return R.drawable.ic_metro;
		} else if ("TRAM".equalsIgnoreCase(mode)) {
			return R.drawable.ic_tram_car;
		} else
			return R.drawable.ic_walk_black_48dp;
	}

	public static String getLabel(Leg leg, Resources res) {
		if ("WALK".equalsIgnoreCase(leg.getMode())) {
			// Walking legs show their length, while every other mode shows the route's short name.
			return leg.getLengthText(res);
		}

		return leg.getRoute().getShortName();
	}

	public static int getCircle(Leg leg) {
		return getCircleFromMode(leg.getMode());
	}

	private static int getCircleFromMode(String mode) {
		if ("BUS".equalsIgnoreCase(mode)) {
			return R.drawable.ic_bus_circle;
		} else if ("FERRY".equalsIgnoreCase(mode)) {
			return R.drawable.ic_ferry_circle;
		} else if ("RAIL".equalsIgnoreCase(mode)) {
			return R.drawable.ic_train_circle;
		} else if ("SUBWAY".equalsIgnoreCase(mode)) {
			return R.drawable.ic_metro_circle;
		} else if ("TRAM".equalsIgnoreCase(mode)) {
			return R.drawable.ic_tram_circle;
		} else
			return R.drawable.ic_walk_circle;
	}

	public static int getIcon(Route r) {
        return getIconFromMode(r.getMode());
	}

	public static int getColor(Route r) {
		return getColorFromMode(r.getMode());
	}
	
	public static int getTypeText(Route r) {
		String mode = r.getMode();
		
		if ("BUS".equalsIgnoreCase(mode)) {
			return R.string.bus;
		} else if ("FERRY".equalsIgnoreCase(mode)) {
			return R.string.ferry;
		} else if ("RAIL".equalsIgnoreCase(mode)) {
			return R.string.train;
		} else if ("SUBWAY".equalsIgnoreCase(mode)) {
			return R.string.metro;
		} else if ("TRAM".equalsIgnoreCase(mode)) {
			return R.string.tram;
		} else
			return R.string.walk;
	}

	public static int getCircle(Route r) {
		return getCircleFromMode(r.getMode());
	}

	public static String getDepartureParam(boolean departure) {
		return departure ? "departure" : "arrival";
	}

	public static String getOptimizeParam(int travelTime) {

		switch (travelTime) {

		case 1:
			return "fastest";

		case 2:
			return "least_walking";

		case 3:
			return "least_transfers";

		}

		// Values outside 1 to 3 give null, so callers must handle a missing optimize parameter.
		return null;
	}

	public static String getWalkingSpeedParam(int walkingSpeed) {

		// Settings 0 to 4 pick one of five fixed speed strings; any other value returns null.
		switch (walkingSpeed) {
		case 0:
			return "0.66";
		case 1:
			return "1.16";
		case 2:
			return "1.66";
		case 3:
			return "3.33";
		case 4:
			return "5";
		}

		return null;
	}

	public static String getZoneParam(int zone) {

		// Zones 1 to 4 map to request names; anything else returns null.
		switch (zone) {
		case 1:
			return "helsinki";
		case 2:
			return "espoo";
		case 3:
			return "vantaa";
		case 4:
			return "region";
		}

		return null;
	}
}
