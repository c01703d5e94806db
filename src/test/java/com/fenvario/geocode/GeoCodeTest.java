/*
 * Checks that GeoCode and its subclasses survive serialize followed by GeoCode.deserialize, coming
 * back as the same class and equal to the original. One test covers ReverseLocation, both wrapping
 * a Location and empty. The other covers StopGeocode, AddressGeoCode, PointOfInterest and a plain
 * GeoCode together with the details each one carries.
 */
package com.fenvario.geocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoCodeTest {

    /**
     * Fails unless the deserialized object has exactly the original's class and equals it, then
     * returns that copy for further checks.
     */
    private static GeoCode roundTrip(GeoCode geoCode) throws Exception {
        GeoCode back = GeoCode.deserialize(geoCode.serialize());
        assertSame(geoCode.getClass(), back.getClass());
        assertEquals(geoCode, back);
        return back;
    }

    @Test
    public void myLocationKeepsItsWrappedLocation() throws Exception {
        Location location = new Location("gps");
        location.setLatitude(60.17);
        location.setLongitude(24.94);
        ReverseLocation back = (ReverseLocation) roundTrip(new ReverseLocation(location));
        // The wrapped Location comes back as a PointOfInterest that still holds the original
        // latitude and longitude.
        assertTrue(back.getReverseLocation() instanceof PointOfInterest);
        assertEquals(60.17, back.getLatLng().latitude, 1e-9);
        assertEquals(24.94, back.getLatLng().longitude, 1e-9);
        assertNull(((ReverseLocation) roundTrip(new ReverseLocation())).getReverseLocation());
    }

    @Test
    public void subclassesComeBackWithTheirDetails() throws Exception {
        StopGeocode stop = new StopGeocode();
        stop.setName("Kamppi");
        stop.setCity("Helsinki");
        StopGeocode.StopDetails details = new StopGeocode.StopDetails();
        details.setCode("H1234");
        details.setShortCode("1234");
        details.setLines(Arrays.asList("1055", "2194P"));
        stop.setDetails(details);
        // The secondary text is the short code 1234, not the full code H1234.
        assertEquals("1234", roundTrip(stop).getSecondaryText());

        AddressGeoCode address = new AddressGeoCode();
        address.setName("Mannerheimintie 5, Helsinki");
        address.setCity("Helsinki");
        AddressGeoCode.AddressDetails house = new AddressGeoCode.AddressDetails();
        house.setHouseNumber(5);
        address.setDetails(house);
        assertEquals(5, ((AddressGeoCode) roundTrip(address)).getDetails().getHouseNumber());

        PointOfInterest poi = new PointOfInterest("Kiasma", "24.936,60.172");
        // In the coordinate string the second number is the latitude: "24.936,60.172" gives
        // 60.172.
        assertEquals(60.172, roundTrip(poi).getLatitude(), 1e-9);

        // The base class with only a type and a name must round-trip too.
        GeoCode plain = new GeoCode();
        plain.setGeoCodingType(GeoCode.GeoCodingType.ADDRESS);
        plain.setName("Pasila");
        roundTrip(plain);
    }
}
