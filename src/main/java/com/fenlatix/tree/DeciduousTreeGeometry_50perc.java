/*
 * Builds a flat triangle tree the same way as DeciduousTreeGeometry, from a smaller embedded mesh:
 * 22 crown points in 40 triangles and 8 trunk points in 8 triangles. The constructor picks every
 * decimate-th triangle and rotates the Z-up points to Y-up. It assigns texture corners from two
 * bands of one texture, computes one normal per triangle, and then prepares the GLES 2.0 buffers.
 * Its own static height and diameter are rewritten by each construction, separately from those of
 * DeciduousTreeGeometry.
 */
package com.fenlatix.tree;

import java.util.ArrayList;

import javax.media.ding3d.TriangleArray;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class DeciduousTreeGeometry_50perc extends TriangleArray {

    /**
     * Set by every constructor to the largest vertical coordinate kept; class-wide, so it reflects
     * the most recent instance.
     */
    public static float height = 15.58688f;
    /**
     * Set by every constructor to twice the largest distance of a kept vertex from the vertical
     * axis.
     */
    public static float diameter = 13.710986f;

    /**
     * 22 crown points as x, y, z triples, with height in the third component.
     */
    private static final float[] crownPoints = {
            -53.1062f, 32.1678f, 120.854f,
            -53.8153f, -13.7843f, 134.078f,
            -33.8229f, 14.1547f, 204.829f,
            -39.0689f, 35.3383f, 178.811f,
            -32.4728f, 56.8614f, 142.183f,
            -31.1619f, -45.7541f, 107.212f,
            -33.1308f, -59.2234f, 172.638f,
            -41.6566f, -19.5695f, 184.366f,
            -9.87073f, -43.1491f, 196.619f,
            16.56f, -8.9843f, 205.988f,
            11.6057f, 36.4635f, 181.709f,
            52.7011f, -5.97257f, 198.063f,
            25.154f, -70.5192f, 165.634f,
            21.0855f, 29.5324f, 79.6691f,
            21.137f, 47.2531f, 123.025f,
            -30.9259f, -4.83446f, 75.1909f,
            52.8587f, -43.8487f, 125.506f,
            60.3765f, 30.1376f, 156.686f,
            67.6452f, -12.1545f, 160.601f,
            35.9543f, -22.4565f, 73.6806f,
            7.91679f, -62.7306f, 109.616f,
            63.9366f, 0.303847f, 121.863f};

    /**
     * 120 entries making 40 triangles into crownPoints; corner order fixes which side the computed
     * normal faces.
     */
    private static final int[] crownIndices = {
            3, 0, 1,
            1, 7, 3,
            2, 3, 7,
            2, 7, 9,
            0, 3, 4,
            0, 5, 1,
            7, 1, 6,
            10, 4, 3,
            14, 0, 4,
            10, 3, 2,
            0, 15, 5,
            12, 7, 6,
            6, 1, 5,
            9, 10, 2,
            14, 4, 10,
            14, 13, 0,
            13, 15, 0,
            12, 8, 7,
            5, 12, 6,
            9, 11, 10,
            12, 11, 9,
            9, 8, 12,
            9, 7, 8,
            17, 14, 10,
            5, 15, 19,
            5, 19, 20,
            20, 12, 5,
            17, 10, 11,
            21, 13, 14,
            18, 14, 17,
            15, 13, 19,
            11, 18, 17,
            11, 12, 18,
            18, 21, 14,
            16, 12, 20,
            19, 16, 20,
            12, 16, 18,
            21, 18, 16,
            21, 19, 13,
            19, 21, 16,
    };
    /**
     * After the constructor's v flip, these place the crown in the 0 to 0.5 band of the texture.
     */
    private static final float[] crownTexCoords = {
            0, 0.5f,
            1, 0.5f,
            1, 1,
            0, 1};
    /**
     * Read at the same position as crownIndices, so it must stay at 120 entries. The last row ends
     * 2,3,0,2,3,0, so its final three triangles all use the same half of the rectangle.
     */
    private static final int[] crownTexCoordIndices = {
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 2, 3, 0, 2, 3, 0
    };
    /**
     * 8 trunk points, with heights from about 0 at the base to 79.6512 at the top.
     */
    private static final float[] trunkPoints = {
            -3.11907f, 5.46241f, 0,
            11.6754f, -5.56744f, 6.86099e-16f,
            10.8067f, -1.99778f, 79.6512f,
            -7.84863f, -4.21872f, 1.98555f,
            2.16468f, -9.22281f, 9.86267e-16f,
            6.95097f, 6.43447f, 0.839412f,
            0.998384f, 0.454206f, 79.6512f,
            4.61087f, -11.7463f, 78.5438f};

    /**
     * 24 entries making 8 triangles into trunkPoints.
     */
    private static final int[] trunkIndices = {
            7, 4, 1,
            2, 7, 1,
            5, 2, 1,
            7, 3, 4,
            2, 5, 6,
            0, 3, 6,
            6, 5, 0,
            6, 3, 7
    };
    /**
     * After the v flip these map the trunk to the 0.5 to 1 band, the half the crown does not use.
     */
    private static final float[] trunkTexCoords = {
            0, 0,
            1, 0,
            1, 0.5f,
            0, 0.5f
    };
    /**
     * Matches trunkIndices by position, 24 entries.
     */
    private static final int[] trunkTexCoordIndices = {
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0
    };

    float size;

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    /**
     * Empty override; calling it does no work here.
     */
    @Override
    public void deleteObject() {

    }

    /**
     * decimate is the triangle stride and must be at least 1.
     */
    public DeciduousTreeGeometry_50perc(int decimate) {

        // With decimate 3 the crown budget is 120 / 3 = 40, less 40 % 3 = 1, so 39, and the trunk
        // budget is 24 / 3 = 8, less 2, so 6. The base array is sized for 45 vertices, with 7
        // passed as its vertex format.
        super((int)((float)crownIndices.length / decimate) - (int)((float)crownIndices.length / decimate)%3 +
                (int)((float)trunkIndices.length / decimate) - (int)((float)trunkIndices.length / decimate)%3,
                7);
        int crownVertexCount = (int) ( (float)crownIndices.length / decimate) - (int) ((float)crownIndices.length / decimate)%3;
        int trunkVertexCount = (int) ( (float)trunkIndices.length / decimate) - (int) ((float)trunkIndices.length / decimate)%3;
        int vertexCount = crownVertexCount + trunkVertexCount;

        ArrayList<Point2f> textureCoordinatesTemp = new ArrayList<Point2f>();
        ArrayList<Point3f> coordinatesTemp = new ArrayList<Point3f>();

        int numCrownTriangles = crownIndices.length/3;
        int numTrunkTriangles = trunkIndices.length/3;


        // The cap is shared by crown and trunk. With decimate 3 the crown loop visits triangles 0,
        // 3, ..., 39, giving 42 corners, all kept. The trunk loop visits triangles 0, 3 and 6, and
        // only its first 3 corners fit under 45.
        int numCoordinatesTemp = 0;
        for( int i = 0; i < numCrownTriangles; i+=decimate ) {
            if( i*3+2 < crownIndices.length ) {
                for (int j = 0; j < 3; j++) {
                    if( numCoordinatesTemp++ < vertexCount) {
                        int index = crownIndices[i * 3 + j];
                        float x = crownPoints[index * 3];
                        // Stored (x, y, z) becomes (x, z, -y), a rotation that keeps triangle
                        // winding and so the normal direction.
                        float z = -crownPoints[index * 3 + 1];
                        float y = crownPoints[index * 3 + 2];
                        coordinatesTemp.add(new Point3f(x, y, z));

                        int tindex0 = crownTexCoordIndices[i * 3 + j];
                        float tx = crownTexCoords[tindex0 * 2 + 0];
                        // v is flipped to 1 - v, swapping which band of the texture is sampled.
                        float ty = 1 - crownTexCoords[tindex0 * 2 + 1];
                        textureCoordinatesTemp.add(new Point2f(tx, ty));
                    }
                }
            }
        }

        // Trunk corners follow every crown corner, so any shortfall in the budget falls on the
        // trunk.
        for( int i = 0; i < numTrunkTriangles; i+=decimate) {
            if( i*3+2 < trunkIndices.length ) {
                for( int j = 0; j < 3; j++ ) {
                    if( numCoordinatesTemp++ < vertexCount) {
                        int index = trunkIndices[i * 3 + j];
                        float x = trunkPoints[index * 3];
                        float z = -trunkPoints[index * 3 + 1];
                        float y = trunkPoints[index * 3 + 2];
                        coordinatesTemp.add(new Point3f(x, y, z));

                        int tindex0 = trunkTexCoordIndices[i * 3 + j];
                        float tx = trunkTexCoords[tindex0 * 2 + 0];
                        float ty = 1 - trunkTexCoords[tindex0 * 2 + 1];
                        textureCoordinatesTemp.add(new Point2f(tx, ty));
                    }
                }
            }
        }
        // If decimate exceeds 40, both budgets round to 0 and nothing is kept, so height ends as
        // negative infinity and diameter as 0.
        float maxY=Float.NEGATIVE_INFINITY;
        double maxRadius=0;
        for( Point3f coordinate : coordinatesTemp ) {
            if( coordinate.y > maxY )
                maxY = coordinate.y;
            // Horizontal radius in the x-z plane, ignoring height.
            double r = Math.sqrt(coordinate.x*coordinate.x + coordinate.z*coordinate.z);
            if( r > maxRadius )
                maxRadius = r;
        }
        // Overwrites the class-wide statics.
        height = maxY;
        diameter = (float)(2 * maxRadius);
        Point3f[] coordinates = coordinatesTemp.toArray(new Point3f[0]);
        setCoordinates(coordinates);

        Point2f[] textureCoordinates = textureCoordinatesTemp.toArray( new Point2f[0]);
        setTextureCoordinates(textureCoordinates);
        // Kept vertices come in whole triangles, since each candidate group is 3 corners and the
        // cap is a multiple of 3.
        int triangleCount = coordinates.length / 3;
        Vector3f[] normals = new Vector3f[coordinates.length];
        for (int i = 0; i < triangleCount; i++) {
            Point3f p0 = coordinates[i * 3];
            Point3f p1 = coordinates[i * 3 + 1];
            Point3f p2 = coordinates[i * 3 + 2];

            // Calculate face normal
            Vector3f v0 = new Vector3f(p1.x - p0.x,
                    p1.y - p0.y,
                    p1.z - p0.z);
            Vector3f v1 = new Vector3f(p2.x - p0.x,
                    p2.y - p0.y,
                    p2.z - p0.z);

            Vector3f normal = new Vector3f();
            // (p1 - p0) × (p2 - p0), scaled to unit length for any triangle of nonzero area.
            normal.cross(v0, v1);
            normal.normalize();

            // Assign the same normal to all three vertices of the triangle
            normals[i * 3] = normal;
            normals[i * 3 + 1] = normal;
            normals[i * 3 + 2] = normal;
        }
        // Set after coordinates and texture coordinates, so all attributes are in place before the
        // buffers are prepared.
        setNormals(normals);
        try {
            // An interrupt here is printed and ignored, and construction still completes.
            prepareGLES20Buffers();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
