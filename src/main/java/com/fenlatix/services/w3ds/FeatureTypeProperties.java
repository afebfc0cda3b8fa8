/*
 * Holds the physical description of a feature type: a geometry kind, a surface kind and a phase,
 * each an int code from the constant groups below, plus a tangible flag and a density. Each code
 * group uses 0 for unknown, which is also the field's starting value. The setters store any int
 * without checking it against the constants.
 */
package com.fenlatix.services.w3ds;

public class FeatureTypeProperties {
	/**
	 * Geometry codes run from 0 to 5 and are used with geometryType.
	 */
	public static final int GEOMETRYTYPE_UNKNOWN = 0;
	public static final int GEOMETRYTYPE_FACES = 1;
	public static final int GEOMETRYTYPE_LINES = 2;
	public static final int GEOMETRYTYPE_POINTS = 3;
	public static final int GEOMETRYTYPE_SOLIDS = 4;
	public static final int GEOMETRYTYPE_SURFACE = 5;
	/**
	 * Surface codes run from 0 to 8 and are used with surfaceType.
	 */
	public static final int SURFACETYPE_UNKNOWN = 0;
	public static final int SURFACETYPE_AQUATIC = 1;
	public static final int SURFACETYPE_ARTIFICIAL = 2;
	public static final int SURFACETYPE_ATMOSPHERE = 3;
	public static final int SURFACETYPE_GEOLOGY = 4;
	public static final int SURFACETYPE_GROUNDWATER = 5;
	public static final int SURFACETYPE_TERRAIN = 6;
	public static final int SURFACETYPE_TOPOGRAPHY = 7;
	public static final int SURFACETYPE_WATER = 8;
	/**
	 * Phase codes run from 0 to 4. The same numbers recur across the groups, so a code only has
	 * meaning together with its field.
	 */
	public static final int PHASE_UNKNOWN = 0;
	public static final int PHASE_GAS = 1;
	public static final int PHASE_LIQUID = 2;
	public static final int PHASE_PLASMA = 3;	
	public static final int PHASE_SOLID = 4;
	
	/**
	 * Until set, a new instance reports unknown codes, not tangible, and a density of 0.0.
	 */
	private int geometryType = GEOMETRYTYPE_UNKNOWN;
	private int surfaceType = SURFACETYPE_UNKNOWN;
	private boolean tangible= false;
	private int phase = PHASE_UNKNOWN;
	private double density = 0.0;
	
	
	public int getGeometryType() {
		return geometryType;
	}
	public void setGeometryType(int geometryType) {
		this.geometryType = geometryType;
	}
	public int getSurfaceType() {
		return surfaceType;
	}
	public void setSurfaceType(int surfaceType) {
		this.surfaceType = surfaceType;
	}
	public boolean isTangible() {
		return tangible;
	}
	public void setTangible(boolean tangible) {
		this.tangible = tangible;
	}
	public int getPhase() {
		return phase;
	}
	public void setPhase(int phase) {
		this.phase = phase;
	}
	public double getDensity() {
		return density;
	}
	public void setDensity(double density) {
		this.density = density;
	}
	
}
