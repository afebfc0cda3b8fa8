/*
 * Checks CoordinateTransformService on a point near Heidelberg. A Mercator point built from
 * latitude, longitude and height must convert back to the same radians and height, and both
 * getLatLon forms must agree. The cartesian point must match Google2Cart's. getLatLonTransform
 * must place the local frame at that point, with its y, x and z axes mapped to up, east and south.
 * getLatLonMatrix must equal the frame built from the angles.
 */
package com.fenlatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlatix.bgutils.Google2Cart;

import javax.media.ding3d.Transform3D;
import javax.media.ding3d.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoordinateTransformServiceTest {

    private static void assertVector(double x, double y, double z, Vector3d actual, double delta) {
        assertEquals(x, actual.x, delta);
        assertEquals(y, actual.y, delta);
        assertEquals(z, actual.z, delta);
    }

    @Test
    public void heidelbergGoesFromMercatorToLatLonCartesianPointAndLocalFrame() {
        double lat = Math.toRadians(49.41), lon = Math.toRadians(8.69), height = 120;
        double r = 6378137;
        // Forward Mercator with r = 6378137: x = r·lon and y = r·ln(tan(π/4 + lat/2)), with z
        // holding the height; getLatLon must invert this to 1e-12.
        Point3d crs = new Point3d(r*lon, r*Math.log(Math.tan(Math.PI/4 + lat/2)), height);

        Point3d latLon = CoordinateTransformService.getLatLon(crs);
        assertEquals(lon, latLon.x, 1e-12);
        assertEquals(lat, latLon.y, 1e-12);
        // The height passes through untouched, so no tolerance is allowed.
        assertEquals(height, latLon.z, 0);
        Point3d out = new Point3d();
        CoordinateTransformService.getLatLon(crs, out);
        assertEquals(latLon, out);

        Vector3d cart = new Google2Cart().getCartPoint(crs);
        Vector3d expected = CoordinateTransformService.getCartPoint(lat, lon, height);
        // Coordinates near 6.4e6 m leave rounding in the last digits, hence the 1e-6 tolerance.
        assertVector(cart.x, cart.y, cart.z, expected, 1e-6);

        // The frame sits at the cartesian point with x east, y up and z south.
        Transform3D frame = CoordinateTransformService.getLatLonTransform(crs);
        Vector3d origin = new Vector3d();
        frame.get(origin);
        assertVector(cart.x, cart.y, cart.z, origin, 1e-6);
        Vector3d up = new Vector3d(0, 1, 0), east = new Vector3d(1, 0, 0), south = new Vector3d(0, 0, 1);
        frame.transform(up);
        frame.transform(east);
        frame.transform(south);
        Vector3d radial = new Vector3d(cart);
        radial.normalize();
        // Up must be the unit vector from the earth's centre through the point.
        assertVector(radial.x, radial.y, radial.z, up, 1e-12);
        assertVector(Math.cos(lon), 0, -Math.sin(lon), east, 1e-12);
        // East lies in the equatorial plane; south also tilts with latitude, and its y part is
        // -cos(lat).
        assertVector(Math.sin(lat)*Math.sin(lon), -Math.cos(lat), Math.sin(lat)*Math.cos(lon), south, 1e-12);

        Matrix4d expectedMatrix = new Matrix4d();
        CoordinateTransformService.getLatLonTransform(lat, lon, height).get(expectedMatrix);
        // The frame from the CRS point and the frame from the angles must agree to 1e-6 in every
        // element.
        assertTrue(expectedMatrix.epsilonEquals(CoordinateTransformService.getLatLonMatrix(crs), 1e-6));
    }
}
