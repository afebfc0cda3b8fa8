package javax.media.ding3d;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix3d;
import javax.media.ding3d.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * A 4x4 double matrix (row-major, translation in m03/m13/m23) used for all scene-graph
 * transforms. Not synchronized. Equality is by value.
 */
public class Transform3D {

	private final Matrix4d matrix = new Matrix4d();

	public Transform3D() {
		matrix.setIdentity();
	}

	public Transform3D(Transform3D t) {
		matrix.set(t.matrix);
	}

	public void setIdentity() {
		matrix.setIdentity();
	}

	/**
	 * Post-multiplies: this = this · t (t may be this).
	 */
	public void mul(Transform3D t) {
		matrix.mul(t.matrix);
	}

	public void set(Transform3D t) {
		matrix.set(t.matrix);
	}

	public void set(Matrix4d m) {
		matrix.set(m);
	}

	/**
	 * Identity rotation and scale with the given translation.
	 */
	public void set(Vector3d translation) {
		matrix.set(translation);
	}

	/**
	 * Pure rotation, translation 0.
	 */
	public void set(AxisAngle4d a) {
		matrix.set(a);
	}

	public void set(AxisAngle4f a) {
		matrix.set(a);
	}

	/**
	 * Reads 16 values in row-major order, as get(double[]) writes them.
	 */
	public void set(double[] m) {
		matrix.set(m);
	}

	public void get(double[] m) {
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				m[row * 4 + col] = matrix.getElement(row, col);
			}
		}
	}

	public void get(Matrix4d m) {
		m.set(matrix);
	}

	/**
	 * Writes the normalized rotation (scale factored out) and returns the scale.
	 */
	public double get(Matrix3d m) {
		matrix.get(m);
		return matrix.getScale();
	}

	public void get(Vector3d translation) {
		matrix.get(translation);
	}

	public void get(Vector3f translation) {
		translation.set((float) matrix.m03, (float) matrix.m13, (float) matrix.m23);
	}

	public double determinant() {
		return matrix.determinant();
	}

	public void getRotationScale(Matrix3d m) {
		matrix.getRotationScale(m);
	}

	public void setRotationScale(Matrix3d m) {
		matrix.setRotationScale(m);
	}

	/**
	 * Throws javax.vecmath.SingularMatrixException (a RuntimeException) when singular.
	 */
	public void invert() {
		matrix.invert();
	}

	/**
	 * Sets the view (world to eye) matrix, as gluLookAt does.
	 */
	public void lookAt(Point3d eye, Point3d center, Vector3d up) {
		Vector3d f = new Vector3d();
		f.sub(center, eye);
		f.normalize();
		Vector3d s = new Vector3d();
		s.cross(f, up);
		s.normalize();
		Vector3d u = new Vector3d();
		u.cross(s, f);

		Vector3d e = new Vector3d(eye);
		matrix.setRow(0, s.x, s.y, s.z, -s.dot(e));
		matrix.setRow(1, u.x, u.y, u.z, -u.dot(e));
		matrix.setRow(2, -f.x, -f.y, -f.z, f.dot(e));
		matrix.setRow(3, 0, 0, 0, 1);
	}

	/**
	 * Replaces the current scale (it is factored out first); rotation and translation stay.
	 */
	public void setScale(double s) {
		matrix.setScale(s);
	}

	public void setScale(Vector3d s) {
		Matrix3d rotation = new Matrix3d();
		matrix.get(rotation);
		for (int row = 0; row < 3; row++) {
			rotation.setElement(row, 0, rotation.getElement(row, 0) * s.x);
			rotation.setElement(row, 1, rotation.getElement(row, 1) * s.y);
			rotation.setElement(row, 2, rotation.getElement(row, 2) * s.z);
		}
		matrix.setRotationScale(rotation);
	}

	public void setTranslation(Vector3d t) {
		matrix.setTranslation(t);
	}

	public void transform(Point3d p) {
		matrix.transform(p);
	}

	/**
	 * Applies the upper 3x3 only, without the translation.
	 */
	public void transform(Vector3d v) {
		matrix.transform(v);
	}

	public void transform(Vector3f v) {
		matrix.transform(v);
	}

	public boolean equals(Transform3D t) {
		return t != null && matrix.equals(t.matrix);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Transform3D && equals((Transform3D) o);
	}

	@Override
	public int hashCode() {
		int h = 1;
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				// + 0.0 turns -0.0 into 0.0, which equals() treats as equal.
				h = 31 * h + Double.hashCode(matrix.getElement(row, col) + 0.0);
			}
		}
		return h;
	}

	@Override
	public String toString() {
		return matrix.toString();
	}
}
