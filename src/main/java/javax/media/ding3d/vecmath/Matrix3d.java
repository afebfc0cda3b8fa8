package javax.media.ding3d.vecmath;

public class Matrix3d extends javax.vecmath.Matrix3d {

    public Matrix3d() {
        super();
    }
}
