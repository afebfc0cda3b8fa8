package com.fenlatix.services.w3ds.osm;

import java.util.ArrayList;

import javax.vecmath.Vector2d;

/**
 * An OSM <code>OSMWay</code> consists basically of a sequence
 * of references to other nodes in the XML document. 
 * 
 * The attributes may define the name of the way, its use etc.
 * For buildings the height values defined in the tags 
 * should be retrieved using the <code>getHeight()</code> method in the
 * base class.
 * 
 * 
 */
public class OSMWay extends OSMPolygon {
	/**
	 * Cached on the first isCCW call, so later changes to nodes are not reflected.
	 */
	private boolean ccw = false;
    private boolean ccwComputed = false;

	/**
	 * Lists all the relations in the hierarchy of parent relations.
	 */
	public ArrayList<OSMMember> parentRelationMembers = new ArrayList<OSMMember>(1);
	
	/**
	 * Returns <code>true</code> if the nodes of this way define
	 * a counter-clockwise sequence.
	 * 
	 * @return	<code>true</code> when the nodes define a ccw winding
	 */
	public boolean isCCW() {
        if (!ccwComputed) {
            computeCCW();
            ccwComputed = true;
        }
		return ccw;
	}
	
	/**
	 * Indicates whether this way is a closed ring, which means
	 * first and last node have the same lon and lat values.
	 * 
	 * @return	<code>true</code> when the way forms a ring (closed line string)
	 */
	public boolean isClosedRing() {
		int numNodes = nodes.size();
		// At least 4 nodes are needed, e.g. a triangle plus its repeated first node. Coordinates
		// are compared exactly.
		if (numNodes > 3) {
			OSMNd firstNode = nodes.get(0);
			OSMNd lastNode = nodes.get(numNodes-1);
			return (firstNode.lat == lastNode.lat && firstNode.lon == lastNode.lon);
		}
		return false;
	}
	
	/**
	 * Computes whether the node sequence defined by 
	 * this way defines a ccw winding or not, using the
	 * turn at the leftmost node.
	 */
	private void computeCCW() {
		int numNodes = nodes.size();
		if (numNodes > 3) {
			ccw = true;
			// Index 0 is skipped because a closed ring repeats it as the last node. This keeps p0
			// at index 0 or above. On ties the first node found is kept.
			int leftMostNodeIndex = 1; 
			OSMNd node = nodes.get(1);
			double leftMostLon = node.lon;
			for (int i=2; i<numNodes; i++) {
				node = nodes.get(i);
				if (node.lon < leftMostLon) {
					leftMostNodeIndex = i;
					leftMostLon = node.lon;
				}
			}
			
			int p0Index = leftMostNodeIndex-1;
			int p1Index = leftMostNodeIndex;
			int p2Index = leftMostNodeIndex+1; 
			// The last node equals node 0, so the node after it is node 1.
			if (p2Index == numNodes) // wrap ?
				p2Index = 1;
			
			OSMNd p0 = nodes.get(p0Index);
			OSMNd p1 = nodes.get(p1Index);
			OSMNd p2 = nodes.get(p2Index);
			
			Vector2d edge0 = new Vector2d(p1.lon-p0.lon,p1.lat-p0.lat);
			Vector2d edge1 = new Vector2d(p2.lon-p1.lon,p2.lat-p1.lat);
			// z-component of cross product
			double zcomp = edge0.x * edge1.y - edge0.y * edge1.x;
			// A left turn at the leftmost vertex means ccw. For (0,0),(1,0),(1,1),(0,1),(0,0), the
			// leftmost node is index 3 and the edges are (-1,0) and (0,-1). That gives z = 1, so
			// the ring is ccw.
			if (zcomp <= 0) {	
				ccw = false;
			}
		}
	}
	
	/**
	 * Without a positive height of its own, a way takes the height of a multipolygon parent. As an
	 * inner ring it can instead take it from the first outer member with a positive height.
	 * Otherwise it returns -1. parentRelation.type must be non-null.
	 */
	public float getHeight() {
		float height = super.getHeight();
		if (height == -1) {
			for (OSMMember parentRelationMember: parentRelationMembers) { // Attention: not indexed
	        	if (parentRelationMember.parentRelation != null) {
		        	if (parentRelationMember.parentRelation.type.equals("multipolygon")) {
	    			    // we blindly assume that multipolygon must be a building or building:part
	    			    float relationHeight = parentRelationMember.parentRelation.getHeight();
	    			    if (relationHeight > 0)
	    			    	return relationHeight;
	    			    else if (parentRelationMember.role != null) { // check for holes
	    			    	if (parentRelationMember.role.equals("inner")) {	    			    		
	    				        ArrayList<OSMMember> relationMembers = parentRelationMember.parentRelation.members;
	    				        int numParentRelationMembers = relationMembers.size();
	    			            for (int i=0; i<numParentRelationMembers; i++) {
	    			            	OSMMember member =  relationMembers.get(i);
	    			            	if (member.role != null) {
	        	    			    	if (member.role.equals("outer")) {
	        	    			    		height = member.target.getHeight(); // outer	        	    			    		
	        	    			    		if (height > 0)
	        	    			    			return height;
	        	    			    	}
	    			            	}
	    			            }
	    			    	}
	    			    }	    			    
		        	}
	        	}
			}
		}
		return height;
	}	
}
