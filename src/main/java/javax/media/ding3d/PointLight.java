package javax.media.ding3d;

import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

/**
 * Light at a position in world coordinates, with a brightness fed to the shaders. Like
 * AmbientLight, it allocates and frees nothing itself.
 */
public class PointLight extends Light {

	Point3f position = new Point3f();

	float brightness = 1.0f;

	public PointLight(Color3f color, Point3f position) {
		super(color);
		this.position.set(position);
	}

	public void setPosition(Point3f position) {
		this.position.set(position);
	}

	/**
	 * Writes into the caller's object instead of returning a new one.
	 */
	public void getPosition(Point3f position) {
		position.set(this.position);
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	public float getBrightness() {
		return brightness;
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
