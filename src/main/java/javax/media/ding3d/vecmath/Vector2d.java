package javax.media.ding3d.vecmath;

public class Vector2d extends javax.vecmath.Vector2d {

    public Vector2d() {
        super();
    }

    public Vector2d(double x, double y) {
        super(x, y);
    }
}
