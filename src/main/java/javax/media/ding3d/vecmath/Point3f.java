package javax.media.ding3d.vecmath;

public class Point3f extends javax.vecmath.Point3f {

    public Point3f() {
        super();
    }

    public Point3f(float x, float y, float z) {
        super(x, y, z);
    }

    public Point3f(javax.vecmath.Tuple3f t) {
        super(t);
    }
}
