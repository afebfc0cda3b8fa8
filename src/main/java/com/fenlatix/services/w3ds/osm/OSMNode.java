/*
 * Holds a node's id, lon/lat, tags and optional Cartesian point, with coordinate-only equality and
 * a copy method.
 */
package com.fenlatix.services.w3ds.osm;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

public class OSMNode {
    public String id;
    public double lon;
    public double lat;
    public ArrayList<OSMTag> tags;
    public Vector3d cartPoint;
    public boolean equals(OSMNode node) {
        return (node.lon == lon && node.lat == lat);
    }
    public OSMNode clone() {
    	OSMNode node = new OSMNode();
    	node.id = id;
    	node.lon = lon;
    	node.lat = lat;
    	if (tags != null) {
    		// New list holding the same OSMTag objects, so tag edits show in both nodes.
    		node.tags = (ArrayList<OSMTag>) tags.clone();
    	}
    	if (cartPoint != null) {
    		node.cartPoint = new Vector3d(cartPoint);
    	}
    	return node;
    }    
}
