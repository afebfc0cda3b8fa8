package com.fenlatix.services.w3ds.osm;

import java.util.ArrayList;

import javax.vecmath.Point2d;

/**
 * A polygon defined by a list of <code>OSMNd</code> corners.
 * 
 *
 */
public class OSMPolygon extends OSMBuildingObject {
    private static final String TAG = "OSMPolygon";
	/**
	 * The list of <code>OSMNd</code> instances
	 */
	public ArrayList<OSMNd> nodes = new ArrayList<OSMNd>();
	
	 /**
	   * Computes the center of this polygon as the average
	   * of the lon / lat values of all its nodes.
	   * 
	   * @return	the center as <code>Point2d</code> or <code>null</code>
	   * 			if the polygon has fewer than 3 nodes
	   */
	  public Point2d getCenter() {
	        // This is a plain vertex average, not an area centroid. A closed ring counts its
	        // repeated first node twice: the closed unit square with 5 nodes gives (0.4, 0.4).
	        Point2d center = null;
	        int numNodes = nodes.size();
			if (numNodes > 2) {
		        double cx = 0;
		        double cy = 0;  
				for (int i=0; i<numNodes; i++) {
				    OSMNd node = nodes.get(i);
			        cx += node.lon;  
			        cy += node.lat;
				}
		        cx/=numNodes;
		        cy/=numNodes;
		        center = new Point2d(cx,cy);
			}
	        return center;
	  }
}
