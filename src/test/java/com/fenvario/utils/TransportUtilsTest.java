/*
 * Checks the static TransportUtils helpers by example: router query parameters built from
 * settings, line numbers and type codes read from JORE strings, the distance formula, and a
 * compress/decompress round trip.
 */
package com.fenvario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransportUtilsTest {

    @Test
    public void routerParameters() {
        // FERRY and WALK come first whatever the four flags are; the true first and third flags
        // add BUS and SUBWAY, in that order.
        assertEquals("FERRY,WALK,BUS,SUBWAY", TransportUtils.getTransportTypeParam(true, false, true, false));
        assertEquals("FERRY,WALK", TransportUtils.getTransportTypeParam(false, false, false, false));
        // The change margin is not passed through unchanged: 3 stays 3, but 4 becomes 5 and 6
        // becomes 10.
        assertEquals("3", TransportUtils.getChangeMarginParam(3));
        assertEquals("5", TransportUtils.getChangeMarginParam(4));
        assertEquals("10", TransportUtils.getChangeMarginParam(6));
        // Walking speed 0 gives 0.66 and 4 gives 5, while 5 has no value and yields null.
        assertEquals("0.66", TransportUtils.getWalkingSpeedParam(0));
        assertEquals("5", TransportUtils.getWalkingSpeedParam(4));
        assertNull(TransportUtils.getWalkingSpeedParam(5));
    }

    @Test
    public void joreCodes() {
        assertEquals("55", TransportUtils.getLine(null, "1055"));
        // "2194P" shows a trailing letter moved in front of the number.
        assertEquals("P194", TransportUtils.getLine(null, "2194P"));
        assertEquals("34", TransportUtils.getLine(null, "1234"));
        assertEquals("K", TransportUtils.getLine(null, "3001K"));
        assertEquals("M", TransportUtils.getLine(null, "1300M1"));
        assertEquals(6, TransportUtils.getTypeFromJore("31M1"));
        assertEquals(12, TransportUtils.getTypeFromJore("3001K"));
        assertEquals(6, TransportUtils.getTypeFromJore("1300"));
        assertEquals(7, TransportUtils.getTypeFromJore("1019"));
        assertEquals(2, TransportUtils.getTypeFromJore("1007"));
        assertEquals(1, TransportUtils.getTypeFromJore("1055"));
    }

    @Test
    public void distanceAndCompression() throws Exception {
        // One degree of latitude along a meridian is about 111,111 m, checked to within a metre;
        // two null points give EARTHRADIUS.
        assertEquals(111111, TransportUtils.distFrom(60, 24, 61, 24), 1);
        assertEquals(TransportUtils.EARTHRADIUS, TransportUtils.distFrom(null, null), 1);
        String text = "{\"route\":\"Kamppi - Pasila\",\"legs\":[1,2,3]}";
        String packed = TransportUtils.compress(text);
        assertFalse(packed.contains("/") || packed.contains("+") || packed.contains("\n"));
        assertEquals(text, TransportUtils.decompress(packed));
    }
}
