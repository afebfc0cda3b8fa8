/*
 * Tests the geocoding classes against WebStandIn, which starts once before the first test. They
 * cover converting a GeocodedAddress to CRS metres, parsing NominatimSearch results, choosing the
 * best match in GeoCoder.assertAddress, and a reverse lookup far from town.
 */
package com.fenlatix.services.geocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import javax.vecmath.Point3d;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class GeocodeTest {

    @BeforeClass
    public static void startWebStandIn() throws Exception {
        WebStandIn.start();
    }

    @Test
    public void crsPointIsSphericalMercatorMetres() {
        GeocodedAddress address = new GeocodedAddress();
        address.setLat(Math.toRadians(49.409));
        address.setLon(Math.toRadians(8.687));
        // x is 6378137 times the longitude in radians: 6378137 × 0.15162 ≈ 967032 m. y is 6378137
        // · ln tan(π/4 + φ/2).
        assertEquals(967032.42, address.getCRSPoint().x, 0.01);
        assertEquals(6344547.25, address.getCRSPoint().y, 0.01);
    }

    @Test
    public void searchParsesEveryPlaceOrNone() {
        NominatimSearch search = new NominatimSearch("http://nominatim.openstreetmap.org/search");
        GeocodedAddress[] found = search.search("Mühlweg").getGeocodedAddresses();
        assertEquals(2, found.length);
        assertEquals(Math.toRadians(49.4085), found[0].getLat(), 1e-9);
        assertEquals(Math.toRadians(8.6893), found[0].getLon(), 1e-9);
        assertEquals(171.09, found[0].getSize(), 0.01);
        assertEquals("Mühlweg\n69999 Lindenfeld\nBaden-Württemberg\nDeutschland", found[0].toString());
        assertEquals("Mühlweg 2\n69999 Lindenfeld\nBaden-Württemberg\nDeutschland", found[1].toString());

        // a building's extent is its wider side, 0.00016° of longitude
        assertEquals(17.81, search.search("Hauptstraße 3").getGeocodedAddresses()[0].getSize(), 0.01);

        // A search with no places gives an empty array rather than null.
        assertEquals(0, search.search("Nowhere").getGeocodedAddresses().length);
    }

    @Test
    public void assertAddressTakesTheBestPlaceOrFindsNothing() {
        EditText searchBox = new EditText(RuntimeEnvironment.getApplication());
        searchBox.setText("Kirchgasse");
        // The first place found is taken and printed as its multi-line address.
        assertEquals("Kirchgasse\n69999 Lindenfeld\nBaden-Württemberg\nDeutschland", new GeoCoder().assertAddress(searchBox, new StringBuilder()).toString());
        searchBox.setText("");
        // Empty text finds nothing, and the result is null.
        assertNull(new GeoCoder().assertAddress(searchBox, new StringBuilder()));
    }

    @Test
    public void reverseFindsNothingFarFromTown() {
        // CRS origin is latitude 0, longitude 0. Through GeoCoder that yields an empty array,
        // whereas NominatimReverse itself returns null.
        assertEquals(0, new GeoCoder().getAdressFromCRSCoordinate(new Point3d(0, 0, 0)).length);
    }
}
