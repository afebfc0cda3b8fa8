package javax.media.ding3d.vecmath;

public class AxisAngle4d extends javax.vecmath.AxisAngle4d {

    public AxisAngle4d() {
        super();
    }

    public AxisAngle4d(double x, double y, double z, double angle) {
        super(x, y, z, angle);
    }

    public AxisAngle4d(javax.vecmath.Vector3d axis, double angle) {
        super(axis, angle);
    }
}
