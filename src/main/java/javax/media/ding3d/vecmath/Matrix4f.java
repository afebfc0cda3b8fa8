package javax.media.ding3d.vecmath;

public class Matrix4f extends javax.vecmath.Matrix4f {

    public Matrix4f() {
        super();
    }
}
