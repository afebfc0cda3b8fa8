package javax.media.ding3d;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Sphere given by a centre and a radius; a negative radius means empty.
 */
public class BoundingSphere extends Bounds {

	Point3d center = new Point3d();
	double radius;

	public BoundingSphere(Point3d center, double radius) {
		this.center.set(center);
		this.radius = radius;
	}

	@Override
	public Object clone() {
		return new BoundingSphere(center, radius);
	}

	/**
	 * Moves the centre and grows the radius by the largest column length of the 3x3 part.
	 */
	@Override
	public void transform(Transform3D t) {
		t.transform(center);
		Matrix3d m = new Matrix3d();
		t.getRotationScale(m);
		Vector3d column = new Vector3d();
		double scale = 0;
		for (int col = 0; col < 3; col++) {
			m.getColumn(col, column);
			scale = Math.max(scale, column.length());
		}
		if (radius > 0) {
			radius *= scale;
		}
	}

	/**
	 * Copies a sphere, encloses a box, and becomes empty for null.
	 */
	@Override
	public void set(Bounds b) {
		if (b instanceof BoundingSphere) {
			BoundingSphere sphere = (BoundingSphere) b;
			center.set(sphere.center);
			radius = sphere.radius;
		} else if (b instanceof BoundingBox && !((BoundingBox) b).isEmpty()) {
			BoundingBox box = (BoundingBox) b;
			center.interpolate(box.lower, box.upper, 0.5);
			radius = center.distance(box.upper);
		} else {
			center.set(0, 0, 0);
			radius = -1;
		}
	}
}
