/*
 * Wraps the array of LOD entries that a layer refers to.
 */
package com.fenlatix.services.w3ds;

public class LODSet {
	private LOD[] lODs;

	public void setLODs(LOD[] lODs) {
	    this.lODs = lODs;
	}

	public LOD[] getLODs() {
	    return lODs;
	}
}
