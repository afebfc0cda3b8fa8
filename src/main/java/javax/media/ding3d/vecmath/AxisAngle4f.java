package javax.media.ding3d.vecmath;

public class AxisAngle4f extends javax.vecmath.AxisAngle4f {

    public AxisAngle4f(javax.vecmath.Vector3f axis, float angle) {
        super(axis, angle);
    }
}
