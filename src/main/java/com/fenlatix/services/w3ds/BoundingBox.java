/*
 * Holds a box in a named coordinate reference system by its lower and upper corners. The defaults
 * are an empty name and two origin points, and the getters hand out the stored Point3d objects
 * themselves.
 */
package com.fenlatix.services.w3ds;

import javax.vecmath.Point3d;

public class BoundingBox {
	private String crs = "";
	private Point3d lowerCorner = new Point3d();
	private Point3d upperCorner = new Point3d();
	
	public String getCrs() {
		return crs;
	}
	
	public void setCrs(String crs) {
		this.crs = crs;
	}
	
	public Point3d getLowerCorner() {
		return lowerCorner;
	}
	
	public void setLowerCorner(Point3d lowerCorner) {
		this.lowerCorner = lowerCorner;
	}
	
	public Point3d getUpperCorner() {
		return upperCorner;
	}
	
	public void setUpperCorner(Point3d upperCorner) {
		this.upperCorner = upperCorner;
	}

}
