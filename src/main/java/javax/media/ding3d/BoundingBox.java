package javax.media.ding3d;

import javax.vecmath.Point3d;

/**
 * Axis-aligned box; lower greater than upper means empty.
 */
public class BoundingBox extends Bounds {

	Point3d lower = new Point3d();
	Point3d upper = new Point3d();

	/**
	 * The box enclosing b, or an empty box for null.
	 */
	public BoundingBox(Bounds b) {
		set(b);
	}

	boolean isEmpty() {
		return lower.x > upper.x || lower.y > upper.y || lower.z > upper.z;
	}

	@Override
	public Object clone() {
		return new BoundingBox(this);
	}

	/**
	 * Becomes the axis-aligned box around the 8 transformed corners.
	 */
	@Override
	public void transform(Transform3D t) {
		if (isEmpty()) {
			return;
		}
		Point3d min = new Point3d(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
		Point3d max = new Point3d(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
		Point3d corner = new Point3d();
		for (int i = 0; i < 8; i++) {
			corner.set((i & 1) == 0 ? lower.x : upper.x, (i & 2) == 0 ? lower.y : upper.y, (i & 4) == 0 ? lower.z : upper.z);
			t.transform(corner);
			min.set(Math.min(min.x, corner.x), Math.min(min.y, corner.y), Math.min(min.z, corner.z));
			max.set(Math.max(max.x, corner.x), Math.max(max.y, corner.y), Math.max(max.z, corner.z));
		}
		lower.set(min);
		upper.set(max);
	}

	/**
	 * Copies a box, encloses a sphere, and becomes empty for null.
	 */
	@Override
	public void set(Bounds b) {
		if (b instanceof BoundingBox) {
			lower.set(((BoundingBox) b).lower);
			upper.set(((BoundingBox) b).upper);
		} else if (b instanceof BoundingSphere && ((BoundingSphere) b).radius >= 0) {
			BoundingSphere sphere = (BoundingSphere) b;
			double r = sphere.radius;
			lower.set(sphere.center.x - r, sphere.center.y - r, sphere.center.z - r);
			upper.set(sphere.center.x + r, sphere.center.y + r, sphere.center.z + r);
		} else {
			lower.set(1, 1, 1);
			upper.set(-1, -1, -1);
		}
	}
}
