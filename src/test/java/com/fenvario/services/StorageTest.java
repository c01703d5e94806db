/*
 * Robolectric tests of how the favourites store and the app settings use one private
 * SharedPreferences file: recent geocodings are capped at twenty, and a re-added place moves to
 * the front. A stored route list that cannot be parsed is dropped along with its key. Resetting
 * route settings restores their defaults but keeps the alarm.
 */
package com.fenvario.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.PointOfInterest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences(".bussit", Context.MODE_PRIVATE);

    @Test
    public void recentAddressesMoveToTheFrontAndKeepTwenty() {
        FavoritesHistoryStore store = new FavoritesHistoryStore(preferences);
        for (int i = 0; i < 25; i++) {
            store.addRecentGeoCoding(new PointOfInterest("place " + i, "24.9," + (60 + i / 100.0)));
        }
        // Place 10 was first added with 60 + 10 / 100.0, which concatenates to "24.9,60.1", so
        // this is an exact duplicate; the asserts below expect it moved to the front, not added
        // again.
        store.addRecentGeoCoding(new PointOfInterest("place 10", "24.9,60.1"));
        List<GeoCode> recents = store.getRecentGeoCodings();
        assertEquals(20, recents.size());
        assertEquals("place 10", recents.get(0).getName());
        // Place 24, the newest entry before the re-add, is expected right behind the moved entry.
        assertEquals("place 24", recents.get(1).getName());
        assertEquals(1, recents.stream().filter(g -> g.getName().equals("place 10")).count());
    }

    @Test
    public void unreadableStoredListIsDropped() {
        // The unparsable value is in place before the store is built or read.
        preferences.edit().putString("FAVORITE_ROUTES", "{not json").commit();
        FavoritesHistoryStore store = new FavoritesHistoryStore(preferences);
        assertTrue(store.getFavoriteRoutes().isEmpty());
        // Reading the list must also delete the key, not just return an empty list.
        assertFalse(preferences.contains("FAVORITE_ROUTES"));
    }

    @Test
    public void routeSettingsResetToDefaultsAndTheAlarmStays() {
        AppSettings settings = new AppSettings(preferences);
        assertTrue(settings.getBusMode() && settings.getTramMode() && settings.getMetroMode() && settings.getTrainMode());
        assertEquals(3, settings.getChangeMargin());
        assertEquals(1, settings.getWalkingSpeed());
        assertEquals(-1, settings.getAlarmTime());
        settings.setBusMode(false);
        settings.setChangeMargin(6);
        settings.setTicketZone(2);
        settings.setShowVehicles(false);
        settings.setAlarm("route", 1234L);
        // Called after the alarm was set, so the last two asserts show the alarm values outlive
        // the reset while bus mode and change margin go back to their defaults.
        settings.removeRouteSettings();
        assertTrue(settings.getBusMode());
        assertEquals(3, settings.getChangeMargin());
        assertEquals(0, settings.getTicketZone());
        assertFalse(settings.getShowVehicles());
        assertEquals(1234L, settings.getAlarmTime());
        assertEquals("route", settings.getAlarmRoute());
    }
}
