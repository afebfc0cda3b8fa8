/*
 * Carries one GeometryArray on a GLES20Job, which supplies the done, wait and notify handshake.
 */
package com.fenlatix;

import javax.media.ding3d.GeometryArray;

public class GLES20DeleteGeometryJob extends GLES20Job {

	private GeometryArray geometryArray;

	public GeometryArray getGeometryArray() {
		return geometryArray;
	}

	public void setGeometryArray(GeometryArray geometryArray) {
		this.geometryArray = geometryArray;
	}
	
}
