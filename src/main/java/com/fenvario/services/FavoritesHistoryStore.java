/*
 * Keeps recent and favourite places, routes, lines and stops, plus a default origin and
 * destination, as JSON strings in SharedPreferences, converted with TransportUtils.MAPPER. Each
 * list follows the same pattern: a getter parses the stored JSON or returns a new empty list, an
 * add method moves the item to the front and trims to MAX, and a setter serialises the whole list
 * back. Every change therefore reads, modifies and rewrites the full list. A stored value that
 * fails to parse is reported to FirebaseCrash and its key deleted, so the next read starts from an
 * empty list.
 */
package com.fenvario.services;

import android.content.SharedPreferences;

import com.fenvario.geocode.GeoCode;
import com.fenvario.model.Route;
import com.fenvario.model.Stop;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

public class FavoritesHistoryStore {

	private SharedPreferences preferences;

	private static final String DEFAULT_FROM = "DEFAULT_FROM";
	private static final String DEFAULT_TO = "DEFAULT_TO";

	private static final String RECENT_GEO_CODINGS = "RECENT_GEO_CODINGS";

	private static final String FAVORITE_GEO_CODINGS = "FAVORITE_GEO_CODINGS";

	private static final String RECENT_ROUTES = "RECENT_ROUTES";

	private static final String FAVORITE_ROUTES = "FAVORITE_ROUTES";

	private static final String FAVORITE_LINES = "FAVORITE_LINES_2";

	private static final String FAVORITE_STOPS = "FAVORITE_STOPS_2";

	private static final String TEST_USER = "TEST_USER";

	/**
	 * Upper bound that trimList applies on every add; the set methods store whatever list they are
	 * given without trimming.
	 */
	private static int MAX = 20;

	public FavoritesHistoryStore(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public boolean isTestUser() {
		// getBoolean throws when the key holds a value of another type; that case is reported and
		// treated as not a test user.
		try {
			return preferences.getBoolean(TEST_USER, false);
		} catch (Exception e) {
			FirebaseCrash.report(e);
		}
		return false;
	}

	/**
	 * Drops entries from the end, where the add methods leave the oldest, until at most MAX
	 * remain. Example: a full list of 20 gets a new item at index 0, giving 21, and the former
	 * last entry is removed.
	 */
	private <T> void trimList(List<T> list) {
		while (list.size() > MAX) {
			list.remove(list.size() - 1);
		}
	}

	/**
	 * Deletes one key; used both by the public removeX methods and to discard a stored value that
	 * failed to parse.
	 */
	public void remove(String KEY) {
		preferences.edit()
			.remove(KEY)
			.commit();
	}

	public List<GeoCode> getGeoCodings(String key) {
		// Shared by recent and favourite places. A missing key gives a new empty ArrayList, which
		// callers such as addRecentGeoCoding modify in place.
		String json = preferences.getString(key, null);
		if (json != null) {
			try {
				return TransportUtils.MAPPER.readValue(json, new TypeReference<List<GeoCode>>() {});
			} catch (Exception e) {
				FirebaseCrash.report(e);
				remove(key);
			}
		}
		return new ArrayList<>();
	}

	public boolean setGeoCodings(String key, List<GeoCode> geocodings) {
		// Returns false only when serialisation throws; that failure is not reported, unlike in
		// the route, line and stop setters.
		try {
			preferences.edit()
				.putString(key, TransportUtils.MAPPER.writeValueAsString(geocodings))
				.commit();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public List<GeoCode> getRecentGeoCodings() {
		return getGeoCodings(RECENT_GEO_CODINGS);
	}

	public boolean setRecentGeoCodings(List<GeoCode> geocodings) {
		return setGeoCodings(RECENT_GEO_CODINGS, geocodings);
	}

	public void removeRecentGeoCodings() {
		remove(RECENT_GEO_CODINGS);
	}

	public boolean addRecentGeoCoding(GeoCode geoCoding) {
		// remove relies on GeoCode.equals, so an entry already present moves to the front instead
		// of being duplicated. Example: re-adding the item at index 5 of 20 leaves 20 entries with
		// it first; adding a new item to 20 drops the last one.
		List<GeoCode> codings = getRecentGeoCodings();
		codings.remove(geoCoding);
		codings.add(0, geoCoding);
		trimList(codings);
		return setRecentGeoCodings(codings);
	}

	public List<GeoCode> getFavoriteGeoCodings() {
		return getGeoCodings(FAVORITE_GEO_CODINGS);
	}

	public boolean setFavoriteGeoCodings(List<GeoCode> geoCodings) {
		return setGeoCodings(FAVORITE_GEO_CODINGS, geoCodings);
	}

	public void removeFavoriteGeoCodings() {
		remove(FAVORITE_GEO_CODINGS);
	}

	public boolean addFavoriteGeoCoding(GeoCode geoCoding) {
		List<GeoCode> codings = getFavoriteGeoCodings();
		codings.remove(geoCoding);
		codings.add(0, geoCoding);
		trimList(codings);
		return setFavoriteGeoCodings(codings);
	}

	/**
	 * A GeoCode that is not in the list leaves it unchanged, but the list is still written back.
	 */
	public boolean removeFavoriteGeoCoding(GeoCode geoCoding) {
		List<GeoCode> codings = getFavoriteGeoCodings();
		codings.remove(geoCoding);
		return setFavoriteGeoCodings(codings);
	}

	public void setDefault(String key, GeoCode geoCoding) {
		// A null place is ignored, so passing null neither stores nor clears the existing default;
		// a serialisation failure is reported and leaves the old value.
		if (geoCoding != null) {
			try {
				preferences.edit()
					.putString(key, TransportUtils.MAPPER.writeValueAsString(geoCoding))
					.commit();
			} catch (Exception e) {
				FirebaseCrash.report(e);
			}
		}
	}

	private GeoCode getDefault(String key) {
		// Returns null both when no default was stored and when the stored JSON fails to parse, in
		// which case the key is also deleted.
		if (preferences.contains(key)) {
			try {
				return TransportUtils.MAPPER.readValue(preferences.getString(key, null), GeoCode.class);
			} catch (Exception e) {
				FirebaseCrash.report(e);
				remove(key);
			}
		}
		return null;
	}

	public void setDefaultFrom(GeoCode geocode) {
		setDefault(DEFAULT_FROM, geocode);
	}

	public void setDefaultTo(GeoCode geocode) {
		setDefault(DEFAULT_TO, geocode);
	}

	public GeoCode getDefaultFrom() {
		 return getDefault(DEFAULT_FROM);
	}

	public GeoCode getDefaultTo() {
		return getDefault(DEFAULT_TO);
	}

	/**
	 * These routes are com.fenvario.geocode.Route. Favourite lines use
	 * com.fenvario.model.Route, and the two are stored under separate keys.
	 */
	public List<com.fenvario.geocode.Route> getRecentRoutes() {
		// contains is checked first, so a missing key yields an empty list without parsing; an
		// unreadable value is deleted and also yields an empty list.
		if (preferences.contains(RECENT_ROUTES)) {
			try {
				return TransportUtils.MAPPER.readValue(preferences.getString(RECENT_ROUTES, null), new TypeReference<List<com.fenvario.geocode.Route>>() {
				});
			} catch (Exception e) {
				FirebaseCrash.report(e);
				remove(RECENT_ROUTES);
			}
		}
		return new ArrayList<>();
	}

	public boolean setRecentRoutes(List<com.fenvario.geocode.Route> routes) {
		// Only JsonProcessingException is caught here; it is reported and false is returned.
		try {
			preferences.edit()
				.putString(RECENT_ROUTES, TransportUtils.MAPPER.writeValueAsString(routes))
				.commit();
			return true;
		} catch (JsonProcessingException e) {
			FirebaseCrash.report(e);
		}
		return false;
	}

	public boolean addRecentRoute(com.fenvario.geocode.Route route) {
		List<com.fenvario.geocode.Route> routes = getRecentRoutes();
		routes.remove(route);
		routes.add(0, route);
		trimList(routes);
		return setRecentRoutes(routes);
	}

	public boolean removeRecentRoute(com.fenvario.geocode.Route route) {
		List<com.fenvario.geocode.Route> routes = getRecentRoutes();
		routes.remove(route);
		return setRecentRoutes(routes);
	}

	public boolean hasRecentRoute(com.fenvario.geocode.Route route) {
		// Parses the whole stored list on each call, and the answer depends on
		// com.fenvario.geocode.Route.equals.
		List<com.fenvario.geocode.Route> routes = getRecentRoutes();
		return routes.contains(route);
	}

	public void removeRecentRoutes() {
		remove(RECENT_ROUTES);
	}

	public List<com.fenvario.geocode.Route> getFavoriteRoutes() {
		if (preferences.contains(FAVORITE_ROUTES)) {
			try {
				return TransportUtils.MAPPER.readValue(preferences.getString(FAVORITE_ROUTES, null), new TypeReference<List<com.fenvario.geocode.Route>>() {});
			} catch (Exception e) {
				FirebaseCrash.report(e);
				remove(FAVORITE_ROUTES);
			}
		}
		return new ArrayList<>();
	}

	public boolean setFavoriteRoutes(List<com.fenvario.geocode.Route> routes) {
		try {
			preferences.edit()
				.putString(FAVORITE_ROUTES, TransportUtils.MAPPER.writeValueAsString(routes))
				.commit();
			return true;
		} catch (JsonProcessingException e) {
			FirebaseCrash.report(e);
		}
		return false;
	}

	/**
	 * Favourite routes follow the same most-recent-first, MAX-limited order as recent routes.
	 */
	public boolean addFavoriteRoute(com.fenvario.geocode.Route route) {
		List<com.fenvario.geocode.Route> routes = getFavoriteRoutes();
		routes.remove(route);
		routes.add(0, route);
		trimList(routes);
		return setFavoriteRoutes(routes);
	}

	public boolean removeFavoriteRoute(com.fenvario.geocode.Route route) {
		List<com.fenvario.geocode.Route> routes = getFavoriteRoutes();
		routes.remove(route);
		return setFavoriteRoutes(routes);
	}

	public boolean hasFavoriteRoute(com.fenvario.geocode.Route route) {
		List<com.fenvario.geocode.Route> routes = getFavoriteRoutes();
		return routes.contains(route);
	}

	public void removeFavoriteRoutes() {
		remove(FAVORITE_ROUTES);
	}

	public List<Route> getFavoriteLines() {
		if (preferences.contains(FAVORITE_LINES)) {
			try {
				return TransportUtils.MAPPER.readValue(preferences.getString(FAVORITE_LINES, null), new TypeReference<List<Route>>() {});
			} catch (Exception e) {
				FirebaseCrash.report(e);
				remove(FAVORITE_LINES);
			}
		}
		return new ArrayList<>();
	}

	public boolean setFavoriteLines(List<Route> lines) {
		try {
			preferences.edit()
				.putString(FAVORITE_LINES, TransportUtils.MAPPER.writeValueAsString(lines))
				.commit();
			return true;
		} catch (JsonProcessingException e) {
			FirebaseCrash.report(e);
		}
		return false;
	}

	public boolean addFavoriteLine(Route route) {
		// Duplicates are found with com.fenvario.model.Route.equals; the line moves to the front
		// and the list is cut to MAX.
		List<Route> routes = getFavoriteLines();
		routes.remove(route);
		routes.add(0, route);
		trimList(routes);
		return setFavoriteLines(routes);
	}

	public boolean removeFavoriteLine(Route route) {
		List<Route> routes = getFavoriteLines();
		routes.remove(route);
		return setFavoriteLines(routes);
	}

	public boolean hasFavoriteLine(Route route) {
		List<Route> routes = getFavoriteLines();
		return routes.contains(route);
	}

	public void removeFavoriteLines() {
		remove(FAVORITE_LINES);
	}

	public List<Stop> getFavoriteStops() {
		if (preferences.contains(FAVORITE_STOPS)) {
			try {
				return TransportUtils.MAPPER.readValue(preferences.getString(FAVORITE_STOPS, null), new TypeReference<List<Stop>>() {});
			} catch (Exception e) {
				FirebaseCrash.report(e);
				remove(FAVORITE_STOPS);
			}
		}
		return new ArrayList<>();
	}

	public boolean setFavoriteStops(List<Stop> stops) {
		try {
			preferences.edit()
				.putString(FAVORITE_STOPS, TransportUtils.MAPPER.writeValueAsString(stops))
				.commit();
			return true;
		} catch (JsonProcessingException e) {
			FirebaseCrash.report(e);
		}
		return false;
	}

	/**
	 * Same pattern for stops: an equal Stop is removed before the new one is inserted at index 0.
	 */
	public boolean addFavoriteStop(Stop stop) {
		List<Stop> stops = getFavoriteStops();
		stops.remove(stop);
		stops.add(0, stop);
		trimList(stops);
		return setFavoriteStops(stops);
	}

	public boolean removeFavoriteStop(Stop stop) {
		List<Stop> stops = getFavoriteStops();
		stops.remove(stop);
		return setFavoriteStops(stops);
	}

	public boolean hasFavoriteStop(Stop stop) {
		List<Stop> stops = getFavoriteStops();
		return stops.contains(stop);
	}

	/**
	 * Deletes the whole entry, so the next getFavoriteStops() returns a new empty list.
	 */
	public void removeFavoriteStops() {
		remove(FAVORITE_STOPS);
	}
}
