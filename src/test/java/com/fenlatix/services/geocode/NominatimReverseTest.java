/*
 * Checks that a reverse lookup at a house's coordinates yields exactly that house's address, and
 * that a point outside town yields null.
 */
package com.fenlatix.services.geocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.vecmath.Point3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class NominatimReverseTest {

    private static Point3d crs(double lat, double lon) {
        // Spherical Mercator with radius 6378137: x = R·λ and y = R·ln tan(π/4 + φ/2). For
        // example, latitude 0 gives y = 0.
        return new Point3d(6378137 * Math.toRadians(lon), 6378137 * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)), 0);
    }

    @Test
    public void givesTheAddressOfTheHouseAtAPointAndNothingOutsideTown() throws Exception {
        WebStandIn.start();
        NominatimReverse reverse = new NominatimReverse("http://nominatim.openstreetmap.org/reverse");
        GeocodedAddress[] house = reverse.getAdressFromCRSCoordinate(crs(49.40915, 8.68635));
        assertEquals(1, house.length);
        assertEquals("Lindenstraße 2\n69999 Lindenfeld\nBaden-Württemberg\nDeutschland", house[0].toString());
        // Outside town the result is null, not an empty array.
        assertNull(reverse.getAdressFromCRSCoordinate(crs(48.0, 8.0)));
    }
}
