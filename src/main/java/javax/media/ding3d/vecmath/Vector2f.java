package javax.media.ding3d.vecmath;

public class Vector2f extends javax.vecmath.Vector2f {

    public Vector2f() {
        super();
    }

    public Vector2f(float x, float y) {
        super(x, y);
    }
}
