package javax.media.ding3d.vecmath;

public class Vector3f extends javax.vecmath.Vector3f {

    public Vector3f() {
        super();
    }

    public Vector3f(float x, float y, float z) {
        super(x, y, z);
    }

    public Vector3f(javax.vecmath.Tuple3f t) {
        super(t);
    }

    public Vector3f(javax.vecmath.Vector3d v) {
        super(v);
    }

    public Vector3f(javax.vecmath.Vector3f v) {
        super(v);
    }
}
