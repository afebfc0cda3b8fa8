/*
 * Stores a way corner as node ref, lon/lat and optional Cartesian point.
 */
package com.fenlatix.services.w3ds.osm;

import javax.vecmath.Vector3d;

public class OSMNd {
    public String ref;
    public double lon;
    public double lat;
    public Vector3d cartPoint;
    /**
     * Compares exact lon and lat only; ref and cartPoint are ignored.
     */
    public boolean equals(OSMNd node) {
        return (node.lon == lon && node.lat == lat);
    }
    public OSMNd clone() {
    	OSMNd node = new OSMNd();
    	node.ref = ref;
    	node.lon = lon;
    	node.lat = lat;
    	if (cartPoint != null) {
    		node.cartPoint = new Vector3d(cartPoint);
    	}
    	return node;
    }
}
