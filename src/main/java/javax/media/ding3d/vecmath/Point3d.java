package javax.media.ding3d.vecmath;

public class Point3d extends javax.vecmath.Point3d {

    public Point3d() {
        super();
    }

    public Point3d(double x, double y, double z) {
        super(x, y, z);
    }

    public Point3d(javax.vecmath.Point3d p) {
        super(p);
    }

    public Point3d(javax.vecmath.Point3f p) {
        super(p);
    }

    public Point3d(javax.vecmath.Tuple3d t) {
        super(t);
    }
}
