/*
 * Mutable holder for a tile set's description: an identifier, a CRS string, an array of tile
 * sizes, a 3D lower corner and base column and row counts, each written and read through plain
 * accessors.
 */
package com.fenlatix.services.w3ds;

import javax.vecmath.Point3d;

/**
 * The <tileSet> element contains a <TileSetList> that
 * represents the available tiles.
 *
 */
public class TileSet extends Description {
	private String identifier;
	private String crs;
	private double[] tileSizes;
	private Point3d lowerCorner;
	/**
	 * Stays 0 until its setter is called, as does numBaseRows.
	 */
	private int numBaseCols;
	private int numBaseRows;

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	public String getIdentifier() {
		return identifier;
	}

	public void setCrs(String crs) {
		this.crs = crs;
	}
	
	public String getCrs() {
		return crs;
	}

	/**
	 * Keeps the caller's array reference, so later changes to that array show through
	 * getTileSizes.
	 */
	public void setTileSizes(double[] tileSizes) {
		this.tileSizes = tileSizes;
	}
	
	public double[] getTileSizes() {
		return tileSizes;
	}

	/**
	 * The mutable Point3d is stored by reference, so the caller and this object share one point.
	 */
	public void setLowerCorner(Point3d lowerCorner) {
		this.lowerCorner = lowerCorner;
	}
	
	public Point3d getLowerCorner() {
		return lowerCorner;
	}

	public void setNumBaseCols(int numBaseCols) {
		this.numBaseCols = numBaseCols;
	}
	
	public int getNumBaseCols() {
		return numBaseCols;
	}

	public void setNumBaseRows(int numBaseRows) {
		this.numBaseRows = numBaseRows;
	}
	
	public int getNumBaseRows() {
		return numBaseRows;
	}
}
