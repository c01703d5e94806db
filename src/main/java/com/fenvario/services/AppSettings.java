/*
 * Wraps a SharedPreferences instance so that each travel setting is read and written under a fixed
 * key. A getter returns the matching DEFAULT_ constant whenever its key has never been stored or
 * has been removed. Every setter opens its own editor and calls commit(), which writes before
 * returning, so the next getter sees the new value. Route options can be reset together, and one
 * alarm is kept as a route string plus a time.
 */
package com.fenvario.services;

import android.content.SharedPreferences;

public class AppSettings {

	private static final String BUS_MODE = "BUS_MODE";
	private static final String TRAM_MODE = "TRAM_MODE";
	private static final String METRO_MODE = "METRO_MODE";
	private static final String TRAIN_MODE = "TRAIN_MODE";

	/**
	 * Public so other code can show or compare against the value a getter returns before the user
	 * sets anything.
	 */
	public static final boolean DEFAULT_BUS_MODE = true;
	public static final boolean DEFAULT_TRAM_MODE = true;
	public static final boolean DEFAULT_METRO_MODE = true;
	public static final boolean DEFAULT_TRAIN_MODE = true;

	private static final String OPTIMIZATION = "OPTIMIZATION";
	private static final String CHANGE_MARGIN = "CHANGE_MARGIN";
	private static final String WALKING_SPEED = "WALKING_SPEED";
	private static final String TICKET_ZONE = "TICKET_ZONE";

	/**
	 * These four are stored as raw ints with no range check here; any int passed to a setter is
	 * read back unchanged.
	 */
	public static final int DEFAULT_OPTIMIZATION = 0;
	public static final int DEFAULT_CHANGE_MARGIN = 3;
	public static final int DEFAULT_WALKING_SPEED = 1;
	public static final int DEFAULT_TICKET_ZONE = 0;

	/**
	 * Unlike the other keys these two are public, so code outside this class can refer to the
	 * alarm entries by name.
	 */
	public static final String ALARM = "ALARM";
	public static final String ALARM_TIME = "ALARM_TIME";

	private static final String SHOW_VEHICLES = "SHOW_VEHICLES";
	private static final String SHOW_STOPS = "SHOW_STOPS";

	public static final boolean DEFAULT_SHOW_VEHICLES = true;
	public static final boolean DEFAULT_SHOW_STOPS = true;

	private SharedPreferences preferences;

	public AppSettings(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public void setBusMode(boolean enabled) {
		preferences.edit()
			.putBoolean(BUS_MODE, enabled)
			.commit();
	}

	public boolean getBusMode() {
		return preferences.getBoolean(BUS_MODE, DEFAULT_BUS_MODE);
	}

	public void setTramMode(boolean enabled) {
		preferences.edit()
			.putBoolean(TRAM_MODE, enabled)
			.commit();
	}

	public boolean getTramMode() {
		return preferences.getBoolean(TRAM_MODE, DEFAULT_TRAM_MODE);
	}

	public void setMetroMode(boolean enabled) {
		preferences.edit()
			.putBoolean(METRO_MODE, enabled)
			.commit();
	}

	public boolean getMetroMode() {
		return preferences.getBoolean(METRO_MODE, DEFAULT_METRO_MODE);
	}

	public void setTrainMode(boolean enabled) {
		preferences.edit()
			.putBoolean(TRAIN_MODE, enabled)
			.commit();
	}

	public boolean getTrainMode() {
		return preferences.getBoolean(TRAIN_MODE, DEFAULT_TRAIN_MODE);
	}

	public void setOptimization(int optimization) {
		preferences.edit()
			.putInt(OPTIMIZATION, optimization)
			.commit();
	}

	public int getOptimization() {
		return preferences.getInt(OPTIMIZATION, DEFAULT_OPTIMIZATION);
	}

	public void setChangeMargin(int margin) {
		preferences.edit()
			.putInt(CHANGE_MARGIN, margin)
			.commit();
	}

	public int getChangeMargin() {
		return preferences.getInt(CHANGE_MARGIN, DEFAULT_CHANGE_MARGIN);
	}

	public void setWalkingSpeed(int speed) {
		preferences.edit()
			.putInt(WALKING_SPEED, speed)
			.commit();
	}

	public int getWalkingSpeed() {
		return preferences.getInt(WALKING_SPEED, DEFAULT_WALKING_SPEED);
	}

	public void setTicketZone(int zone) {
		preferences.edit()
			.putInt(TICKET_ZONE, zone)
			.commit();
	}

	public int getTicketZone() {
		return preferences.getInt(TICKET_ZONE, DEFAULT_TICKET_ZONE);
	}

	/**
	 * Deletes the keys rather than writing the defaults, so later reads fall back to the DEFAULT_
	 * constants. The alarm and the map display flags are left as they are.
	 */
	public void removeRouteSettings() {
		preferences.edit()
			.remove(BUS_MODE)
			.remove(TRAM_MODE)
			.remove(METRO_MODE)
			.remove(TRAIN_MODE)
			.remove(OPTIMIZATION)
			.remove(CHANGE_MARGIN)
			.remove(WALKING_SPEED)
			.remove(TICKET_ZONE)
			.commit();
	}

	/**
	 * The route and its time go into one editor and one commit, so they are stored together; a
	 * later call replaces the previous alarm.
	 */
	public void setAlarm(String route, long time) {
		preferences.edit()
			.putString(ALARM, route)
			.putLong(ALARM_TIME, time)
			.commit();
	}

	public void deleteAlarm() {
		preferences.edit()
			.remove(ALARM)
			.remove(ALARM_TIME)
			.commit();
	}

	/**
	 * Returns null when no alarm has been set or after deleteAlarm().
	 */
	public String getAlarmRoute() {
		return preferences.getString(ALARM, null);
	}

	public long getAlarmTime() {
		// -1 stands for no stored time; setAlarm and deleteAlarm change both alarm keys in the
		// same commit.
		return preferences.getLong(ALARM_TIME, -1);
	}

	public boolean getShowVehicles() {
		return preferences.getBoolean(SHOW_VEHICLES, DEFAULT_SHOW_VEHICLES);
	}

	public boolean getShowStops() {
		return preferences.getBoolean(SHOW_STOPS, DEFAULT_SHOW_STOPS);
	}

	public void setShowVehicles(boolean showVehicles) {
		preferences.edit()
			.putBoolean(SHOW_VEHICLES, showVehicles)
			.commit();
	}

	public void setShowStops(boolean showStops) {
		preferences.edit()
			.putBoolean(SHOW_STOPS, showStops)
			.commit();
	}
}
