package com.fenlatix.services.w3ds.osm;

/**
 * Represents a key / value pair which is modeled in the
 * OSM XML as a <tag> entity.
 * 
 */
public class OSMTag {

	/**
	 * The name of the tag such as <code>building</code> 
	 */
	public String k;
	
	/**
	 * The associated value of the tag such as <code>Y</code>
	 * for <code>building</code>
	 */
	public String v;
}
