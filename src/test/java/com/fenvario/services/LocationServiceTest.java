package com.fenvario.services;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private static Location fix(String provider, long ageMillis, float accuracy) {
        Location location = new Location(provider);
        location.setTime(System.currentTimeMillis() - ageMillis);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void oldOrInaccurateFixesAreIgnored() {
        LocationService service = new LocationService();
        assertNull(service.getBestLocation(null));
        assertNull(service.getBestLocation(fix("gps", 6 * 60 * 1000, 10)));
        assertNull(service.getBestLocation(fix("gps", 0, 800)));
        Location first = fix("gps", 20000, 10);
        assertSame(first, service.getBestLocation(first));
    }

    @Test
    public void newerOrMoreAccurateFixesWin() {
        LocationService service = new LocationService();
        Location first = fix("gps", 10000, 50);
        service.getBestLocation(first);
        // within five seconds: a less accurate fix of another provider loses
        assertSame(first, service.getBestLocation(fix("network", 8000, 150)));
        // within five seconds: a fix up to 200 m less accurate of the same provider wins
        Location sameProvider = fix("gps", 8000, 150);
        assertSame(sameProvider, service.getBestLocation(sameProvider));
        // a more accurate fix wins
        Location accurate = fix("network", 7000, 5);
        assertSame(accurate, service.getBestLocation(accurate));
        // a fix over five seconds newer wins even when less accurate
        Location newer = fix("network", 0, 700);
        assertSame(newer, service.getBestLocation(newer));
        // an older fix loses
        assertSame(newer, service.getBestLocation(fix("gps", 9000, 1)));
    }
}
