package javax.media.ding3d.vecmath;

public class Color3f extends javax.vecmath.Color3f {

    public Color3f() {
        super();
    }

    public Color3f(float x, float y, float z) {
        super(x, y, z);
    }
}
