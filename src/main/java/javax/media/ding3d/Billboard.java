package javax.media.ding3d;

import javax.vecmath.Point3f;

/**
 * Holds the target TransformGroup and the rotation point (in the parent's frame) of a billboard.
 * Nothing schedules it, so it only carries this data; the GL hooks are empty.
 */
public class Billboard extends Leaf {

	TransformGroup target = null;

	Point3f rotationPoint = new Point3f();

	public void getRotationPoint(Point3f point) {
		point.set(rotationPoint);
	}

	public void setRotationPoint(Point3f point) {
		rotationPoint.set(point);
	}

	public TransformGroup getTarget() {
		return target;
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
