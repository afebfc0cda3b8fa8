package javax.media.ding3d;

import javax.vecmath.Color3f;

/**
 * Both GL buffer hooks and deleteObject are empty, so this class allocates and frees nothing
 * itself.
 */
public class AmbientLight extends Light {

	/**
	 * Constructs an ambient light with default values.
	 */
	public AmbientLight() {

	}

	/**
	 * Constructs and initializes an ambient light from the specified color
	 * 
	 * @param color
	 *           - the RGB color for the light
	 */
	public AmbientLight(Color3f color) {
		super(color);

	}

	@Override
	protected void prepareGLES20Buffers() {
		
	}


	@Override
	protected void deleteGLES20Buffers() {
		
	}

	@Override
	public void deleteObject() {
		
	}
	

}
