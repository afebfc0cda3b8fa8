/*
 * Attaches a GeometryArray to a GLES20Job, whose done, callWait and callNotify coordinate
 * completion.
 */
package com.fenlatix;

import javax.media.ding3d.GeometryArray;

public class GLES20InitGeometryJob extends GLES20Job {

	private GeometryArray geometryArray;

	public GeometryArray getGeometryArray() {
		return geometryArray;
	}

	public void setGeometryArray(GeometryArray geometryArray) {
		this.geometryArray = geometryArray;
	}
	
}
