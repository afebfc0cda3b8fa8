package javax.media.ding3d.vecmath;

public class Point2d extends javax.vecmath.Point2d {

    public Point2d() {
        super();
    }

    public Point2d(double x, double y) {
        super(x, y);
    }
}
