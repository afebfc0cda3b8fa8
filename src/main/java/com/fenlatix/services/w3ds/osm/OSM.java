package com.fenlatix.services.w3ds.osm;

import android.util.Log;

import java.util.Map;
import java.util.StringTokenizer;

/**
 * Holds the node, way and relation maps of one parsed document, each keyed by String. Also
 * provides static helpers that turn free-form tag values into numbers.
 */
public class OSM
{
    private static final String TAG = "OSM";
	/**
	 * Parses the given <code>v</code> value heuristically
	 * to extract the value as a floating point value in meters.
	 * Possible designations such as <code>m</code> or <code>mts</code> will be filtered
	 * out and if a number of <code>stories</code> or <code>storeys</code> is specified in the
	 * given <code>v</code> value, it will be multiplied by 3 (meters) to get a reasonable approximation.
	 * 
	 * If the value cannot be parsed, the method falls back to 10 meters.
	 * 
	 * @param v	<code>String</code> value from which to extract the height value of the <code>building</code> or <code>building:part</code> 
	 * @return	a floating point height value in meters extracted from the given <code>v</code> value 
	 */
	public static float parseHeightValue(String v) {
	    // Meters per storey, and the unit for the keyword results below, e.g. "unknown" gives
	    // 15.0. The fallback for unparseable input is 10, not this value.
	    final float DEFAULT_HEIGHT = 3.0f;
		// v must not be null, because the catch path calls v.contains. Only the first branch whose
		// contains test matches is tried. If its parse fails, or it finds no number (e.g. just
		// "m"), later branches are skipped and the 10 m fallback applies.
		try {
			return Float.parseFloat(v);
		}
		catch (Exception e) {
			if (v.contains("m") && !v.contains("medium")) { // meters
			    // StringTokenizer treats " m" as a set of delimiter characters. So "12 m" and
			    // "12m" both give the first token "12", and "12,5 m" gives "12,5", which is turned
			    // into 12.5 below.
			    StringTokenizer tok = new StringTokenizer(v," m");
			    String vv = tok.hasMoreTokens() ? tok.nextToken() : "";
                try {
                    return Float.parseFloat(vv);
                }
                catch (Exception e2) {
                    if (vv.contains(",")) { // comma instead of decimal point
                        String s = vv.replaceAll(",",".");
                        try {
                            return Float.parseFloat(s);
                        }
                        catch (Exception e3) {}
                    }
                }
			}
			else if (v.contains("mts")) {
                StringTokenizer tok = new StringTokenizer(v," mts");
                String vv = tok.hasMoreTokens() ? tok.nextToken() : "";
                try {
                    return Float.parseFloat(vv);
                }
                catch (Exception e2) {
                    if (vv.contains(",")) { // comma instead of decimal point
                        String s = vv.replaceAll(",",".");
                        try {
                            return Float.parseFloat(s);
                        }
                        catch (Exception e3) {}
                    }
                }
			}
			else if (v.contains("stories")) { // number of stories
                // The delimiters are the single letters of " stories", so "4 stories" yields "4"
                // and returns 12.0.
                StringTokenizer tok = new StringTokenizer(v," stories");
                String vv = tok.hasMoreTokens() ? tok.nextToken() : "";
                try {
                    return DEFAULT_HEIGHT*Float.parseFloat(vv);
                }
                catch (Exception e2) {
                    if (vv.contains(",")) { // comma instead of decimal point
                        String s = vv.replaceAll(",",".");
                        try {
                            return DEFAULT_HEIGHT*Float.parseFloat(s);
                        }
                        catch (Exception e3) {}
                    }
                }
			}
			else if (v.contains("storeys")) { // number of storeys
                StringTokenizer tok = new StringTokenizer(v," storeys");
                String vv = tok.hasMoreTokens() ? tok.nextToken() : "";
                try {
                    return DEFAULT_HEIGHT*Float.parseFloat(vv);
                }
                catch (Exception e2) {
                    if (vv.contains(",")) { // comma instead of decimal point
                        String s = vv.replaceAll(",",".");
                        try {
                            return DEFAULT_HEIGHT*Float.parseFloat(s);
                        }
                        catch (Exception e3) {}
                    }
                }
			}
			else if (v.contains(",")) { // comma instead of decimal point
				String vv = v.replaceAll(",",".");
				try {
					return Float.parseFloat(vv);
				}
				catch (Exception e2) {}
			}
			else if (v.contains("+")) { // cover '10+'
				String vv = v.replace("+","");
				try {
					return Float.parseFloat(vv);
				}
				catch (Exception e2) {}
			}
			else if (v.contains("low")) { // cover low roof
			    return DEFAULT_HEIGHT;
			}			
			else if (v.contains("medium")) { // cover medium roof
			    return 2.0f*DEFAULT_HEIGHT;
			}
			else if (v.contains("unknown")) { // cover unknown roof
			    return 5.0f*DEFAULT_HEIGHT;
			}
			else if (v.contains("story 1")) { // cover 'story 1 - story 2'
			    return 2.0f*DEFAULT_HEIGHT;
			}			
			else if (v.contains("story 2")) { // cover 'story 1 - story 2'
			    return 3.0f*DEFAULT_HEIGHT;
			}
		}

        // Both an unmatched value and a matched branch whose parse failed end here with 10 m.
        Log.w(TAG,"could not parse height value "+v);
		return 10.0f; // safe default
	}
	
	/**
	 * Parses the given <code>v</code> value heuristically
	 * to extract the value as a floating point value.
	 * If a value of the type: <code>2-5</code> or <code>2;5</code>
	 * is given, the result will be 4. This approximation
	 * is useful to determine the true number of levels heuristically.   
	 * 
	 * @param v	<code>String</code> value from which to extract the <code>building:levels</code> or <code>levels</code> value 
	 * @return	a floating point value of the levels extracted from the given <code>v</code> value 
	 */
	public static float parseLevelsValue(String v) {
		// v must not be null, since the catch path calls v.contains. The comma branch comes first,
		// so "2,5" is read as 2.5 levels, not as a list.
		try {
			return Float.parseFloat(v);
		}
		catch (Exception e) {
			if (v.contains(",")) { // comma instead of decimal point
				String vv = v.replaceAll(",",".");
				try {
					return Float.parseFloat(vv);
				}
				catch (Exception e2) {}
			}
			else if (v.contains("+")) { // cover '5+'
				String vv = v.replace("+","");
				try {
					return Float.parseFloat(vv);
				}
				catch (Exception e2) {}
			}
			else if (v.contains("-")) { // cover '2-5'
				// A range counts both ends: "2-5" gives 1+(5-2) = 4. A single end such as "5-"
				// leaves v2 null, parseFloat throws, and the default 1 is returned.
				StringTokenizer tok1 = new StringTokenizer(v,"-");
				String v1 = null;
				String v2 = null;
				if (tok1.hasMoreTokens())
					v1 = tok1.nextToken();
				if (tok1.hasMoreTokens())
					v2 = tok1.nextToken();
				try {
					return 1.0f+(Float.parseFloat(v2)-Float.parseFloat(v1));
				}
				catch (Exception e2) {}
			}
			else if (v.contains(";")) { // cover '2;5'
                // Counted like the dash range: "2;5" gives 4.
                StringTokenizer tok1 = new StringTokenizer(v,";");
                String v1 = null;
                String v2 = null;
                if (tok1.hasMoreTokens())
                    v1 = tok1.nextToken();
                if (tok1.hasMoreTokens())
                    v2 = tok1.nextToken();
                try {
                	return 1.0f+(Float.parseFloat(v2)-Float.parseFloat(v1));
                }
                catch (Exception e2) {}
            }
            else if (v.contains("1 storey")) {
                return 1.0f;
            }            
            else if (v.contains("2 storey")) {
                return 2.0f;
            }
            else if (v.contains("3 storey")) {
                return 3.0f;
            }
            else if (v.contains("4 storey")) {
                return 4.0f;
            }            
            else if (v.contains("1/2")) {
                return 0.5f;
            }
            else if (v.contains(">7")) {
                return 8.0f;
            }
        }

        Log.w(TAG,"could not parse level value "+v);
		return 1.0f; // safe default
	}

	
	private Map<String,OSMNode> nodesMap;
	
	private Map<String,OSMWay> waysMap;
	
	private Map<String,OSMRelation> relationsMap;
	
	/**
	 * Returns the <code>Map</code> used to store (and access) the <code>OSMNode</code> instances
	 * within the parsed OSM XML document.
	 * 
	 * @return	the <code>Map</code> previously set by {@link com.fenlatix.services.w3ds.osm.OSM#setNodesMap(Map)}
	 */
	public Map<String, OSMNode> getNodesMap() {
		return nodesMap;
	}
	/**
	 * Sets the data structure used to store (and access) the <code>OSMNode</code> instances
	 * within the parsed OSM XML document.
	 * 
	 * @param nodesMap	the <code>Map</code> used to store (and access) the nodes within the OSM XML document
	 */
	public void setNodesMap(Map<String, OSMNode> nodesMap) {
		this.nodesMap = nodesMap;
	}
	/**
	 * Returns the <code>Map</code> used to store (and access) the <code>OSMWay</code> instances
	 * within the parsed OSM XML document.
	 * 
	 * @return	the <code>Map</code> previously set by {@link com.fenlatix.services.w3ds.osm.OSM#setWaysMap(Map)}
	 */
	public Map<String, OSMWay> getWaysMap() {
		return waysMap;
	}
	/**
	 * Sets the data structure used to store (and access) the <code>OSMWay</code> instances
	 * within the parsed OSM XML document.
	 * 
	 * @param waysMap	the <code>Map</code> used to store (and access) the ways within the OSM XML document
	 */
	public void setWaysMap(Map<String, OSMWay> waysMap) {
		this.waysMap = waysMap;
	}
	/**
	 * Returns the <code>Map</code> used to store (and access) the <code>OSMRelation</code> instances
	 * within the parsed OSM XML document.
	 * 
	 * @return	the <code>Map</code> previously set by {@link com.fenlatix.services.w3ds.osm.OSM#setRelationsMap(Map)}
	 */
	public Map<String, OSMRelation> getRelationsMap() {
		return relationsMap;
	}
	/**
	 * Sets the data structure used to store (and access) the <code>OSMRelation</code> instances
	 * within the parsed OSM XML document.
	 * 
	 * @param relationsMap	the <code>Map</code> used to store (and access) the relations within the OSM XML document
	 */
	public void setRelationsMap(Map<String, OSMRelation> relationsMap) {
		this.relationsMap = relationsMap;
	}
}
