package javax.media.ding3d.vecmath;

public class Vector4d extends javax.vecmath.Vector4d {

    public Vector4d(double x, double y, double z, double w) {
        super(x, y, z, w);
    }
}
