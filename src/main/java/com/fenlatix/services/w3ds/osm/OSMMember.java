package com.fenlatix.services.w3ds.osm;

/**
 * A member defines a reference to other entity which
 * can be a <code>Node</code> or <code>Way</code> which
 * is included in a <code>Relation</code>.
 *
 */
public class OSMMember {
	/**
	 * The referenced identifier
	 */
	public String ref;
	
	/**
	 * The type such as <code>Node</code> or
	 * <code>Way</code>
	 */
	public String type;
	
	/**
	 * Defines a role of this node or way in the parent
	 * relation (such as <code>outer</code> or <code>inner</code>)
	 */
	public String role;
	
	/**
	 * Some relations reference a node or way from other relations
	 * This property can be used to refer to the target node or way.
	 */
	public OSMBuildingObject target;
	
	/**
	 * A back reference to the relation which contains this entity
	 */
	public OSMRelation parentRelation;
}
