package com.fenlatix.services.w3ds.osm;

import com.fenlatix.services.w3ds.MaterialColorList;

import java.util.ArrayList;

/**
 * Serves as a base class for "objects" in the OSM XML data.
 * These objects can have an identifier and are tagged with
 * key / value pairs. Additionally this class provides
 * methods to extract dedicated interpretations of the tag 
 * set such as extracting the height of the building.
 *
 */
public class OSMBuildingObject {
    private static String TAG = "OSMBuildingObject";

	/**
	 * The identifier of the <code>Node</code> or <code>Way</code> or 
	 * <code>Relation</code> inside the OSM XML document
	 */
	public String id;
		
	private static final int BUILDING = 1;
	private static final int BUILDING_PART = 2;
	/**
	 * -1 means extractBuildingTags has not run, and the is* methods run it on their first call.
	 * The height, roof and color getters do not, so they return the initial values until it has
	 * run.
	 */
	private int buildingFlags = -1;
	
	/**
	 * The minimum height value encoded in the node or way or relation
	 */
	private float minHeight = Float.NaN;
	
	/**
	 * NaN until a roof:height tag is parsed.
	 */
	private float roofHeight = Float.NaN;
	
    public static final int ROOF_ORIENTATION_ALONG = 0; // default
	
	public static final int ROOF_ORIENTATION_ACROSS = 1;	
	
	private int roofOrientation = ROOF_ORIENTATION_ALONG;
	
	/**
	 * In radians, negated, and NaN when no direction tag was seen. Both 90 and "E" give -π/2.
	 */
	private float roofSlopeDirection = Float.NaN;
	
	public static final int ROOF_SHAPE_NOT_DEFINED = -1;
	
	public static final int ROOF_SHAPE_FLAT = 0;
	
	public static final int ROOF_SHAPE_GABLED = 1;

	public static final int ROOF_SHAPE_PYRAMIDAL = 2;
	
	public static final int ROOF_SHAPE_HIPPED = 3;
	
	public static final int ROOF_SHAPE_DOME = 4;
	
	public static final int ROOF_SHAPE_SKILLION = 5;

	public static final int ROOF_SHAPE_ROUND = 6;

	public static final int ROOF_SHAPE_ONION = 7;
	
	public static final int ROOF_SHAPE_SPHERICAL = 8;	
	
	private int roofType = ROOF_SHAPE_NOT_DEFINED;
	
	/**
	 * -1 marks "no tag seen". getHeight treats any value not above 0 as absent.
	 */
	private float heightHeight = -1.0f;
	
	private float levelsHeight = -1.0f;
	
	private boolean isBuildingOrBuildingPartRoof = false;
	
	private String roofColor = null;
	
	private String wallColor = null;	
	
	private String roofMaterial = null;
	
	private String wallMaterial = null;	
	
	private String buildingMaterial = null;		
	
	/**
	 * The list of <code>OSMTag</code> instances parsed from
	 * the OSM XML document for this particular entity.
	 */
	public ArrayList<OSMTag> tags = new ArrayList<OSMTag>();
	
	/**
	 * Computes some domain specific aggregations from the key / values pairs
	 * parsed from the XML document and stores them in the fields of this class.
	 * OSMTag attributes found in the tags list recognized and processed.
	 */
	public void extractBuildingTags() {
		// Setting 0 marks extraction as done. Other fields are not reset, so a second call keeps
		// values for keys that are now absent. For a repeated key the last tag wins.
		buildingFlags = 0;
		int numTags = tags.size();
		for (int i=0; i<numTags; i++) {
			OSMTag tag = tags.get(i);
			if (tag.k.equals("building")) {
				buildingFlags |= BUILDING;
				// Any value ending in "roof", including "roof" itself, sets the roof flag.
				if (tag.v.endsWith("roof"))
					isBuildingOrBuildingPartRoof = true;					
			}
			else if (tag.k.equals("building:part")) {
				buildingFlags |= BUILDING_PART;
				if (tag.v.endsWith("roof"))
					isBuildingOrBuildingPartRoof = true;					
			}
			else if (tag.k.equals("min_height") || tag.k.equals("building:min_height")) {
                // An unparseable value gets parseHeightValue's 10 m fallback, not NaN.
                minHeight = OSM.parseHeightValue(tag.v);
            }
            else if (tag.k.equals("height") || tag.k.equals("building:height")) {
	        	  heightHeight = OSM.parseHeightValue(tag.v);
	          }
			else if (tag.k.equals("building:levels") || tag.k.equals("levels")) {
				// Uses 3.5 m per level, e.g. "2-5" gives 4 levels and 14.0 m. An unparseable value
				// counts as 1 level, i.e. 3.5 m.
				levelsHeight = 3.5f * OSM.parseLevelsValue(tag.v);
			}
			else if (tag.k.equals("roof:height"))
				try {
				    // If parsing throws, roofHeight keeps its earlier value, which is NaN when
				    // there is none.
				    roofHeight = OSM.parseHeightValue(tag.v);
				}
				catch (Exception e) {
				}
			else if (tag.k.equals("building:color") || tag.k.equals("building:colour") || tag.k.equals("building:facade:color") || tag.k.equals("building:facade:colour")) {
				wallColor = tag.v;
			}
			else if (tag.k.equals("building:facade:material")) {
				wallMaterial = tag.v;
			}	
			else if (tag.k.equals("building:material")) {
				buildingMaterial = tag.v;
			}				
			else if (tag.k.equals("roof:color") || tag.k.equals("roof:colour") || tag.k.equals("building:roof:color") || tag.k.equals("building:roof:colour")) {
				roofColor = tag.v;
			}
			else if (tag.k.equals("roof:material")) {
				roofMaterial = tag.v;
			}			
			else if (tag.k.equals("roof:orientation")) {
				// Values other than "along" and "across" keep the current orientation.
				if (tag.v.equals("along"))
					roofOrientation = ROOF_ORIENTATION_ALONG;
				else if (tag.v.equals("across"))
					roofOrientation = ROOF_ORIENTATION_ACROSS;			
			}
			else if ((tag.k.equals("roof:slope:direction") || tag.k.equals("roof:direction"))  && (tag.v != null)) {
                // degrees or compass direction, stored negated in radians
                try {
                    // Converts degrees to radians and negates them: 90 gives -π/2. The compass
                    // names below map to the same values as their degree bearings, e.g. "SW"
                    // equals 225.
                    roofSlopeDirection = -Float.parseFloat(tag.v)/180*(float)Math.PI;
                }
                catch (Exception e) {
                    if (tag.v.equals("N")) {
                        roofSlopeDirection = 0*(float)-Math.PI;
                    }
                    else if (tag.v.equals("NE")) {
                        roofSlopeDirection = -1.0f/4*(float)Math.PI;
                    }
                    else if (tag.v.equals("E")) {
                        roofSlopeDirection = -1.0f/2*(float)Math.PI;
                    }
                    else if (tag.v.equals("SE")) {
                        roofSlopeDirection = -3.0f/4*(float)Math.PI;
                    }
                    else if (tag.v.equals("S")) {
                        roofSlopeDirection = -1.0f*(float)Math.PI;
                    }
                    else if (tag.v.equals("SW")) {
                        roofSlopeDirection = -5.0f/4*(float)Math.PI;
                    }
                    else if (tag.v.equals("W")) {
                        roofSlopeDirection = -3.0f/2*(float)Math.PI;
                    }
                    else if (tag.v.equals("NW")) {
                        roofSlopeDirection = -7.0f/4*(float)Math.PI;
                    }
                }
            }
			else if (tag.k.equals("building:roof") || tag.k.equals("roof:shape") || tag.k.equals("building:roof:shape")) {
				// Unrecognized shape values leave roofType unchanged, which stays
				// ROOF_SHAPE_NOT_DEFINED if nothing ever matched.
				if (tag.v.equals("flat"))
					roofType = ROOF_SHAPE_FLAT;
				else if (tag.v.equals("gabled") || tag.v.equals("pitched"))
					roofType = ROOF_SHAPE_GABLED;
				else if (tag.v.equals("pyramidal"))
					roofType = ROOF_SHAPE_PYRAMIDAL;
				else if (tag.v.equals("dome"))
					roofType = ROOF_SHAPE_DOME;
				else if (tag.v.equals("onion"))
					roofType = ROOF_SHAPE_ONION;
				else if (tag.v.equals("spherical"))
	                roofType = ROOF_SHAPE_SPHERICAL;
				else if (tag.v.equals("hipped"))
                    roofType = ROOF_SHAPE_HIPPED;
				else if (tag.v.equals("skillion"))
                    roofType = ROOF_SHAPE_SKILLION;
				else if (tag.v.equals("round"))
                    roofType = ROOF_SHAPE_ROUND;                    
			}
		}
	}
	
	public int getRoofOrientation() {
		return roofOrientation;
	}
	
	/**
	 * Indicates whether this node or way or relation normally indicates
	 * a <code>building</code> (with or without parts) as defined in the 
	 * OSM schema.
	 * 
	 * @return <code>true</code> if it is a building or building part
	 */
	public boolean isBuildingOrBuildingPart() {
		boolean result = false;
		if (buildingFlags == -1)
			extractBuildingTags();
		// Both flags are set when both keys are present.
		boolean isBuilding = ((buildingFlags & OSMBuildingObject.BUILDING) != 0);
		boolean isPart = ((buildingFlags & OSMBuildingObject.BUILDING_PART) != 0);
		result = isBuilding || isPart;
		return result;
	}
	
	/**
	 * Indicates whether this entity indicates
	 * a <code>building</code> (without parts) as defined in the 
	 * OSM schema.
	 * 
	 * @return <code>true</code> if it is a building
	 */
	public boolean isBuilding() {
		if (buildingFlags == -1)
			extractBuildingTags();
		return ((buildingFlags & OSMBuildingObject.BUILDING) != 0);
	}	
	
	/**
	 * Indicates whether this entity indicates
	 * a <code>building part</code> as defined in the 
	 * OSM schema.
	 * 
	 * @return <code>true</code> if it is a building part
	 */
	public boolean isBuildingPart() {
		if (buildingFlags == -1)
			extractBuildingTags();
		return ((buildingFlags & OSMBuildingObject.BUILDING_PART) != 0);
	}	
	
	/**
	 * Returns the height (in meters) of the bottom of the building or building part above ground.
	 * This value corresponds to the value parsed from the <code>min_height</code> or 
	 * <code>building:min_height</code>tags by {@link #extractBuildingTags()}.
	 * 
	 * @return	the minimum height or <code>NaN</code> if it was not set 
	 */
	public float getMinHeight() {
		return minHeight;
	}
	
	public float getRoofHeight() {
		return roofHeight;
	}	
	
	public float getRoofSlopeDirection() {
		return roofSlopeDirection;
	}	
	
	public int getRoofType() {
		return roofType;
	}
	
	/**
	 * Returns the height (in meters) of the building or building part above ground.
	 * This value corresponds to the value parsed from the <code>height</code> or 
	 * <code>building:height</code>tags by {@link #extractBuildingTags()} or
	 * if the height tags are not present, the height is being computed
	 * from the <code>levels</code> or <code>building:levels</code> if they are present
	 * and multiplied by 3.5.
	 * 
	 * If the <code>building:levels</code> or <code>levels</code> value was of the style:
	 * <code>2-5</code> or <code>2;5</code> it will be interpreted as <code>4</code>. This approximation
	 * is useful to determine the true number of levels heuristically.   
	 * 
	 * @return	the height or <code>-1</code> if the height cannot be determined 
	 */
	public float getHeight() {
		// An explicit height wins over levels: height 20 with levels 3 gives 20, while levels 3
		// alone gives 10.5. The result is -1 only when neither value is positive.
		return (heightHeight > 0) ? heightHeight : (levelsHeight > 0 ? levelsHeight : -1);
	}
	
	/**
	 * Indicates whether the <code>building</code> tag has a value such
	 * as <code>roof</code> or <code>building:part</code> has a value of 
	 * <code>roof</code>.
	 * 
	 * @return	<code>true</code> if the building or building part parent is
	 * 			a </code>roof</code>
	 */
	public boolean isBuildingOrBuildingPartRoof() {
		return isBuildingOrBuildingPartRoof;
	}

	/**
	 * Returns the roof color as determined with
	 * {@link #extractBuildingTags()}.
	 * 
	 * @return	color of the roof or
	 * 			<code>null</code> if not available 
	 */
	public String getRoofColor() {
		// Only the first non-null source is consulted. Once roofMaterial is set, buildingMaterial
		// is not tried, whatever MaterialColorList returns.
		String roofColor = null;
		if (this.roofColor != null) {
			roofColor = this.roofColor;
		}
		else if (roofMaterial != null) {
			roofColor = MaterialColorList.get(roofMaterial);
		}
		else if (buildingMaterial != null) {
			roofColor = MaterialColorList.get(buildingMaterial);
		}		
		return roofColor;
	}
	
	/**
	 * Returns the wall color as determined with
	 * {@link #extractBuildingTags()}.
	 * 
	 * @return	color of the wall or
	 * 			<code>null</code> if not available 
	 */
	public String getWallColor() {
		// Uses the same precedence as the roof: explicit color, then facade material, then
		// building material.
		String wallColor = null;
		if (this.wallColor != null) {
			wallColor = this.wallColor;
		}
		else if (wallMaterial != null) {
			wallColor = MaterialColorList.get(wallMaterial);
		}
		else if (buildingMaterial != null) {
			wallColor = MaterialColorList.get(buildingMaterial);
		}		
		return wallColor;
	}
}
