package javax.media.ding3d.vecmath;

public class Vector3d extends javax.vecmath.Vector3d {

    public Vector3d() {
        super();
    }

    public Vector3d(double x, double y, double z) {
        super(x, y, z);
    }

    public Vector3d(javax.vecmath.Tuple3d t) {
        super(t);
    }

    public Vector3d(javax.vecmath.Vector3d v) {
        super(v);
    }

    public Vector3d(javax.vecmath.Vector3f v) {
        super(v);
    }
}
