/*
 * Holds a face-culling mode, one of the three CULL_ constants, defaulting to CULL_BACK.
 * setCullFace stores the value as given.
 */
package javax.media.ding3d;

public class PolygonAttributes {
	public static int CULL_NONE = 0;

	public static int CULL_BACK = 1;

	public static int CULL_FRONT = 2;

	public static int DEFAULT_CULL_FACE = CULL_BACK;
	
	int cullFace = DEFAULT_CULL_FACE;

	public int getCullFace() {
		return cullFace;
	}

	public void setCullFace(int cullFace) {
		this.cullFace = cullFace;
	}	
	
}
