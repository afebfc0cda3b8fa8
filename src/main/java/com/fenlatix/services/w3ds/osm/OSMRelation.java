package com.fenlatix.services.w3ds.osm;

import java.util.ArrayList;

/**
 * A relation defines a group of other entities produced
 * by the parser such as <code>Node</code> or <code>Way</code> instances.
 * There are specialized means to get references from a child
 * to a parent relation to allow for BRep with holes (multipolygons)
 * but also with larger number of shells and their associated rings.
 *
 */
public class OSMRelation extends OSMBuildingObject {	
	
	/**
	 * References to children such as <code>Node</code> or <code>Way</code> instances
	 */
	public ArrayList<OSMMember> members = new ArrayList<OSMMember>(2);
	
	/**
	 * Back pointers to parent relations when relations
	 * have multiple hierarchical layers.
	 */
	public ArrayList<OSMMember> parentRelationMembers = new ArrayList<OSMMember>(1);
	
	/**
	 * Used to classify the relation such as <code>multipolygon</code>
	 */
	public String type;
	
	/**
	 * Indicates whether this <code>relation</code> contains any
	 * children with the tag <code>building</code> or <code>building:part</code>
	 * 
	 * @return	<code>true</code> if this relations contains any building references
	 */
	public boolean containsBuildingOrBuildingPartMember() {
		boolean result = false;
		int numMembers = members.size();
		for (int i=0; i<numMembers; i++) {
			OSMMember member = members.get(i);
			// Every member's target must be non-null here. The call may run extractBuildingTags on
			// the target.
			if (member.target.isBuildingOrBuildingPart()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns the target of the first member whose role equals the given one. Members with a null
	 * role are skipped, and null means no match.
	 */
	public OSMBuildingObject getFirstMemberWithRole(String role) {
		OSMBuildingObject result = null;	     
		int numMembers = members.size();
	    for (int i=0; i<numMembers; i++) {
	        OSMMember member = members.get(i);
			if (member.role != null && member.role.equals(role)) {
				result = member.target;
				break;
			}
	    }	
	    return result;
	}
	
	/**
	 * Returns the value of the <code>type</code> tag of this relation,
	 * such as <code>multipolygon</code>
	 * 
	 * @return <code>null</code> if no type can be found in the list
	 * 			of tags
	 */
	public String detectType() {
		// Only reads the tags and never sets the type field. The first "type" tag wins.
		String result = null;
		int numTags = tags.size();
		for (int i=0; i<numTags; i++) {
			OSMTag tag = tags.get(i);
			if (tag.k.equals("type")) {
				result = tag.v;
				break;
			}
		}
		return result;
	}
}
