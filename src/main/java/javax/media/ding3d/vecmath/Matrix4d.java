package javax.media.ding3d.vecmath;

public class Matrix4d extends javax.vecmath.Matrix4d {

    public Matrix4d() {
        super();
    }

    /** Writes the matrix in OpenGL's column-major order. */
    public void get(float[] m) {
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                m[col * 4 + row] = (float) getElement(row, col);
            }
        }
    }

    /** Reads the matrix from OpenGL's column-major order. */
    public void set(float[] m) {
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                setElement(row, col, m[col * 4 + row]);
            }
        }
    }
}
