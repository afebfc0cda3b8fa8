package com.fenlatix.tree;

import javax.media.ding3d.TriangleArray;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Placeholder palm, Y up with the trunk base at the origin: a tapered trunk of sides quads and a
 * crown of two cones joined at their rims, sides triangles each, so 12 vertices per side. The
 * crown uses the upper half of the texture, the trunk bark the lower half. Every level has the
 * same outline, so each constructor sets the static height and diameter to the same values.
 */
public class PalmTreeGeometry extends TriangleArray {
    public static float height;
    public static float diameter;

    private static final float TRUNK_HEIGHT = 8f;
    private static final float TRUNK_BASE_RADIUS = 0.25f;
    private static final float TRUNK_TOP_RADIUS = 0.15f;
    private static final float CROWN_BOTTOM = 7.6f;
    private static final float CROWN_RIM = 8.4f;
    private static final float CROWN_TOP = 9.2f;
    private static final float CROWN_RADIUS = 3f;

    public PalmTreeGeometry() {
        this(40);
    }

    /**
     * sides sets the level of detail: 40 for the full geometry, 20, 10 and 5 for the reduced ones.
     */
    protected PalmTreeGeometry(int sides) {
        super(12 * sides, 7);
        Point3f[] coordinates = new Point3f[12 * sides];
        Point2f[] textureCoordinates = new Point2f[12 * sides];
        Point3f top = new Point3f(0, CROWN_TOP, 0);
        Point3f bottom = new Point3f(0, CROWN_BOTTOM, 0);
        int k = 0;
        for (int i = 0; i < sides; i++) {
            double a0 = 2 * Math.PI * i / sides;
            double a1 = 2 * Math.PI * (i + 1) / sides;
            Point3f b0 = ring(a0, TRUNK_BASE_RADIUS, 0);
            Point3f b1 = ring(a1, TRUNK_BASE_RADIUS, 0);
            Point3f u0 = ring(a0, TRUNK_TOP_RADIUS, TRUNK_HEIGHT);
            Point3f u1 = ring(a1, TRUNK_TOP_RADIUS, TRUNK_HEIGHT);
            Point3f r0 = ring(a0, CROWN_RADIUS, CROWN_RIM);
            Point3f r1 = ring(a1, CROWN_RADIUS, CROWN_RIM);
            // counterclockwise seen from outside: two trunk triangles, the upper and the lower cone
            Point3f[] corners = { b0, b1, u1, u1, u0, b0, r0, r1, top, r1, r0, bottom };
            float s0 = (float) i / sides;
            float s1 = (float) (i + 1) / sides;
            float sm = (s0 + s1) / 2;
            float[] s = { s0, s1, s1, s1, s0, s0, s0, s1, sm, s1, s0, sm };
            float[] t = { 1f, 1f, 0.5f, 0.5f, 0.5f, 1f, 0.5f, 0.5f, 0f, 0.5f, 0.5f, 0f };
            for (int j = 0; j < corners.length; j++) {
                coordinates[k] = new Point3f(corners[j]);
                textureCoordinates[k] = new Point2f(s[j], t[j]);
                k++;
            }
        }

        float maxY = Float.NEGATIVE_INFINITY;
        double maxRadius = 0;
        for (Point3f coordinate : coordinates) {
            maxY = Math.max(maxY, coordinate.y);
            maxRadius = Math.max(maxRadius, Math.sqrt(coordinate.x * coordinate.x + coordinate.z * coordinate.z));
        }
        height = maxY;
        diameter = (float) (2 * maxRadius);

        setCoordinates(coordinates);
        setTextureCoordinates(textureCoordinates);

        // flat shading: every vertex of a triangle gets the face normal
        Vector3f[] normals = new Vector3f[coordinates.length];
        for (int i = 0; i < coordinates.length; i += 3) {
            Vector3f v0 = new Vector3f();
            Vector3f v1 = new Vector3f();
            v0.sub(coordinates[i + 1], coordinates[i]);
            v1.sub(coordinates[i + 2], coordinates[i]);
            Vector3f normal = new Vector3f();
            normal.cross(v0, v1);
            normal.normalize();
            normals[i] = normal;
            normals[i + 1] = normal;
            normals[i + 2] = normal;
        }
        setNormals(normals);

        try {
            prepareGLES20Buffers();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static Point3f ring(double angle, float radius, float y) {
        return new Point3f((float) (radius * Math.sin(angle)), y, (float) (radius * Math.cos(angle)));
    }
}
