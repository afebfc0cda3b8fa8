package javax.media.ding3d.vecmath;

public class Point2i extends javax.vecmath.Point2i {

    public Point2i(int x, int y) {
        super(x, y);
    }
}
