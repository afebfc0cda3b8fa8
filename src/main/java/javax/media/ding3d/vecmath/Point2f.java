package javax.media.ding3d.vecmath;

public class Point2f extends javax.vecmath.Point2f {

    public Point2f(float x, float y) {
        super(x, y);
    }
}
