/*
 * Checks Transform3D against hand-worked numbers: the view matrix from lookAt and the pose from
 * its inverse, the order of mul, vectors skipping translation, a round trip through 16 doubles
 * with equals and hashCode, setScale replacing an earlier scale, and VectorUtil line crossings.
 * assertTuple compares each coordinate within 1e-9 and is shared with TransformGroupTest.
 */
package javax.media.ding3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;
import javax.vecmath.Tuple3d;

import org.junit.Test;

public class Transform3DTest {

    static void assertTuple(double x, double y, double z, Tuple3d actual) {
        assertEquals(x, actual.x, 1e-9);
        assertEquals(y, actual.y, 1e-9);
        assertEquals(z, actual.z, 1e-9);
    }

    @Test
    public void lookAtGivesTheViewMatrixAndItsInverseTheCameraPose() {
        // As Renderer builds its first view: lookAt, then invert.
        Point3d eye = new Point3d(10, 0, 0);
        Transform3D view = new Transform3D();
        view.lookAt(eye, new Point3d(0, 0, 0), new Vector3d(0, 1, 0));

        // 6 ahead of the eye, 3 up and 2 to its right (the eye looks along -x, so right is -z).
        Point3d point = new Point3d(4, 3, -2);
        view.transform(point);
        // The eye moves to the origin and looks along -z, so 6 ahead becomes z = -6, 2 to the
        // right becomes x = 2 and 3 up becomes y = 3.
        assertTuple(2, 3, -6, point);

        Transform3D pose = new Transform3D(view);
        pose.invert();
        Vector3d position = new Vector3d();
        pose.get(position);
        // The inverse maps camera to world, so its translation is the eye position.
        assertTuple(10, 0, 0, position);
    }

    @Test
    public void mulPostMultipliesAndVectorsSkipTheTranslation() {
        Transform3D t = new Transform3D();
        t.set(new Vector3d(1, 2, 3));
        Transform3D rotation = new Transform3D();
        rotation.set(new AxisAngle4d(0, 0, 1, Math.PI / 2));
        t.mul(rotation);

        // this·t: the rotation applies first, then the translation.
        Point3d point = new Point3d(1, 0, 0);
        t.transform(point);
        // The quarter turn about z takes (1,0,0) to (0,1,0), and adding (1,2,3) gives (1,3,3).
        assertTuple(1, 3, 3, point);
        Vector3d vector = new Vector3d(1, 0, 0);
        t.transform(vector);
        assertTuple(0, 1, 0, vector);
    }

    @Test
    public void sixteenSavedDoublesRestoreAnEqualTransform() {
        Transform3D t = new Transform3D();
        t.set(new AxisAngle4d(1, 2, 3, 0.7));
        t.setTranslation(new Vector3d(5, -6, 7));
        double[] saved = new double[16];
        t.get(saved);
        // The array is row-major, so index 11 is row 2, column 3: the z translation.
        assertEquals(7, saved[11], 0);

        Transform3D restored = new Transform3D();
        restored.set(saved);
        assertEquals(t, restored);
        assertEquals(t.hashCode(), restored.hashCode());
        assertNotEquals(new Transform3D(), restored);

        // Navigator.init compares the loaded transform with a fresh identity this way.
        Transform3D identity = new Transform3D();
        identity.setIdentity();
        assertEquals((Object) identity, new Transform3D());
    }

    @Test
    public void setScaleReplacesThePreviousScale() {
        Transform3D t = new Transform3D();
        t.set(new AxisAngle4d(0, 1, 0, 0.5));
        t.setTranslation(new Vector3d(1, 2, 3));
        t.setScale(2);
        t.setScale(3);
        // get(Matrix3d) returns the scale split off the rotation, which is 3 and not 2 · 3 = 6;
        // the translation is left as it was.
        assertEquals(3, t.get(new Matrix3d()), 1e-9);
        Vector3d translation = new Vector3d();
        t.get(translation);
        assertTuple(1, 2, 3, translation);

        Transform3D axes = new Transform3D();
        axes.setScale(new Vector3d(2, 3, 4));
        axes.setScale(new Vector3d(1, 5, 1));
        Vector3d vector = new Vector3d(1, 1, 1);
        axes.transform(vector);
        // A per-axis scale replaces the earlier one too: (1,1,1) becomes (1,5,1), not (2,15,4).
        assertTuple(1, 5, 1, vector);
    }

    @Test
    public void collinearLinesHaveNoSingleCrossing() throws Exception {
        Point2d p0 = new Point2d(0, 0), p1 = new Point2d(2, 2);
        Vector2d v = new Vector2d(1, 1);
        assertNull(VectorUtil.cross(p0, v, p1, v, false));
        assertNull(VectorUtil.cross2(p0, v, p1, v, false));
        // Both lines have direction v, so both methods give null; the lines y = x and y = 2 - x
        // meet at (1, 1).
        assertEquals(new Point2d(1, 1), VectorUtil.cross(p0, v, new Point2d(0, 2), new Vector2d(1, -1), false));
    }
}
