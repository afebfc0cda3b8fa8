package com.fenlatix;

import javax.media.ding3d.Transform3D;
import javax.media.ding3d.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Conversions between the CRS (spherical Mercator metres, (x, y, height)), latitude/longitude in
 * radians and the cartesian globe (+Y north pole, +Z lat 0/lon 0, +X lat 0/lon 90 E). Stateless:
 * every call returns new objects, so any thread may call it.
 */
public class CoordinateTransformService {

	/**
	 * Inverse Mercator: returns (lon, lat, height), angles in radians.
	 */
	public static Point3d getLatLon(Point3d crs) {
		Point3d latLon = new Point3d();
		getLatLon(crs, latLon);
		return latLon;
	}

	/**
	 * Writes (lon, lat, height) into out.
	 */
	public static void getLatLon(Point3d crs, Point3d out) {
		double lon = crs.x/Navigator.earthRadius;
		double lat = 2.0*Math.atan(Math.exp(crs.y/Navigator.earthRadius)) - Math.PI/2.0;
		out.set(lon, lat, crs.z);
	}

	/**
	 * r*(cos lat*sin lon, sin lat, cos lat*cos lon) with r = earthRadius + height.
	 */
	public static Vector3d getCartPoint(double lat, double lon, double height) {
		double r = Navigator.earthRadius + height;
		return new Vector3d(r*Math.cos(lat)*Math.sin(lon), r*Math.sin(lat), r*Math.cos(lat)*Math.cos(lon));
	}

	/**
	 * The local frame at a point: x east, y up, z south, origin at its cartesian point.
	 */
	public static Transform3D getLatLonTransform(double lat, double lon, double height) {
		double sinLat = Math.sin(lat), cosLat = Math.cos(lat);
		double sinLon = Math.sin(lon), cosLon = Math.cos(lon);
		Vector3d cart = getCartPoint(lat, lon, height);
		Matrix4d m = new Matrix4d();
		m.m00 = cosLon;  m.m01 = cosLat*sinLon; m.m02 = sinLat*sinLon; m.m03 = cart.x;
		m.m10 = 0;       m.m11 = sinLat;        m.m12 = -cosLat;       m.m13 = cart.y;
		m.m20 = -sinLon; m.m21 = cosLat*cosLon; m.m22 = sinLat*cosLon; m.m23 = cart.z;
		m.m33 = 1;
		Transform3D transform = new Transform3D();
		transform.set(m);
		return transform;
	}

	public static Transform3D getLatLonTransform(Point3d crs) {
		Point3d latLon = getLatLon(crs);
		return getLatLonTransform(latLon.y, latLon.x, latLon.z);
	}

	public static Matrix4d getLatLonMatrix(Point3d crs) {
		Matrix4d m = new Matrix4d();
		getLatLonTransform(crs).get(m);
		return m;
	}
}
