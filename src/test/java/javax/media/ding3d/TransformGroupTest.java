/*
 * Checks that a leaf's getLocalToVworld composes the transforms of its TransformGroup ancestors
 * and follows a later change to one of them. It also checks that appending to a copy of an empty
 * HashKey yields just the appended text.
 */
package javax.media.ding3d;

import static javax.media.ding3d.Transform3DTest.assertTuple;
import static org.junit.Assert.assertEquals;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

public class TransformGroupTest {

    // Group.addChild would also ask Navigator.renderer for a frame, which a unit test lacks.
    private static void attach(Group parent, Node child) {
        child.setParent(parent);
        parent.children.add(child);
    }

    private static Point3d toWorld(Node node, double x, double y, double z) {
        Point3d point = new Point3d(x, y, z);
        node.getLocalToVworld().transform(point);
        return point;
    }

    @Test
    public void localToVworldFollowsNestedTransformGroupsAndTheirChanges() {
        TransformGroup outer = new TransformGroup();
        TransformGroup inner = new TransformGroup();
        Billboard leaf = new Billboard();
        attach(outer, inner);
        attach(inner, leaf);

        // One Transform3D is set into both groups and changed after each call; the expected
        // (1,1,0) holds only if setTransform keeps its own copy.
        Transform3D t = new Transform3D();
        t.set(new Vector3d(1, 0, 0));
        outer.setTransform(t);
        t.set(new AxisAngle4d(0, 0, 1, Math.PI / 2));
        inner.setTransform(t);
        t.setIdentity();
        // inner turns (1,0,0) a quarter turn about z to (0,1,0), and outer then shifts it by
        // (1,0,0).
        assertTuple(1, 1, 0, toWorld(leaf, 1, 0, 0));

        // The cached world transform of the leaf must follow a later change above it.
        t.set(new Vector3d(0, 0, 5));
        outer.setTransform(t);
        // Shifting (0,1,0) by (0,0,5) gives (0,1,5).
        assertTuple(0, 1, 5, toWorld(leaf, 1, 0, 0));
    }

    @Test
    public void aCopyOfAnEmptyKeyTakesAppends() {
        HashKey copy = new HashKey(new HashKey());
        assertEquals("a+b", copy.append("a+b").toString());
    }
}
