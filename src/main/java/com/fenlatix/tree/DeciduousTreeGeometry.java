/*
 * Builds a low-poly tree as a flat list of triangles from two embedded indexed meshes, a crown and
 * a trunk. The constructor keeps every decimate-th triangle of each mesh and turns the stored Z-up
 * points into Y-up vertices. It gives each corner a texture coordinate, placing crown and trunk on
 * different halves of one texture, and computes one flat normal per triangle. It then writes the
 * mesh's top and width into the static height and diameter, so those hold the values of whichever
 * instance was built last, and asks the base array to prepare its GLES 2.0 buffers.
 */
package com.fenlatix.tree;

import java.util.ArrayList;

import javax.media.ding3d.TriangleArray;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class DeciduousTreeGeometry extends TriangleArray {

    /**
     * Overwritten by every constructor with the largest vertical coordinate among the kept
     * vertices; shared by all instances, so it is not a per-instance height.
     */
    public static float height = 15.58688f;
    /**
     * Overwritten by every constructor with twice the largest horizontal distance of any kept
     * vertex from the vertical axis through the origin.
     */
    public static float diameter = 13.710986f;

    /**
     * Crown positions as x, y, z triples, 42 points, with height in the third component; the
     * constructor negates the second component into z and moves the third into y.
     */
    private static final float[] crownPoints = {
            -68.9509f, 13.5613f, 144.378f,
            -62.6385f, 9.7015f, 167.028f,
            -44.3746f, 25.8923f, 178.902f,
            -51.5558f, 32.1008f, 119.233f,
            -50.0223f, -17.8528f, 127.593f,
            -57.9757f, -12.7208f, 173.007f,
            -36.8467f, 20.5296f, 202.743f,
            -33.5313f, -3.54768f, 205.168f,
            -30.5219f, 48.3171f, 172.448f,
            -65.9754f, -4.17711f, 144.607f,
            -0.915531f, 56.8773f, 136.623f,
            -37.9977f, 55.6582f, 142.027f,
            -6.00817f, 22.9455f, 198.073f,
            -26.1498f, -44.8038f, 96.1793f,
            -36.0919f, -49.217f, 131.764f,
            -33.1308f, -59.2234f, 172.638f,
            -2.91825f, -1.43052f, 208.512f,
            -41.6566f, -19.5695f, 184.366f,
            2.17438f, 53.673f, 166.343f,
            -35.5239f, 10.0154f, 85.1066f,
            6.15983f, -49.311f, 85.4133f,
            -9.87073f, -43.1491f, 196.619f,
            17.2404f, -10.0659f, 205.497f,
            16.4343f, 31.4987f, 184.975f,
            10.4966f, 28.4177f, 79.5148f,
            53.5176f, -20.1588f, 192.116f,
            49.0811f, 19.4331f, 188.914f,
            15.7071f, -69.9879f, 167.716f,
            59.2319f, 7.50079f, 123.442f,
            43.406f, 10.4006f, 85.2362f,
            21.137f, 47.2531f, 123.025f,
            -31.0723f, -20.0769f, 74.6627f,
            52.8587f, -43.8487f, 125.506f,
            60.3765f, 30.1376f, 156.686f,
            50.7309f, -54.63f, 176.423f,
            41.8163f, -52.0771f, 153.459f,
            67.6452f, -12.1545f, 160.601f,
            8.88351f, -18.3249f, 69.8999f,
            10.5572f, -74.673f, 140.259f,
            64.2735f, -15.1012f, 117.109f,
            38.9021f, -44.4039f, 96.9952f,
            47.632f, -19.2814f, 80.9823f};

    /**
     * Crown triangles as three point numbers into crownPoints, 240 entries making 80 triangles.
     * Corner order sets which way the face normal points, since the constructor takes (p1 - p0) ×
     * (p2 - p0).
     */
    private static final int[] crownIndices = {
            2, 0, 1,
            2, 1, 17,
            2, 3, 0,
            1, 0, 5,
            5, 17, 1,
            7, 2, 17,
            3, 2, 8,
            3, 4, 0,
            5, 4, 17,
            7, 17, 16,
            7, 6, 2,
            3, 8, 11,
            8, 2, 23,
            3, 13, 4,
            5, 0, 9,
            0, 4, 9,
            4, 5, 9,
            17, 4, 15,
            12, 7, 16,
            17, 22, 16,
            6, 7, 12,
            6, 12, 2,
            10, 11, 8,
            10, 3, 11,
            18, 10, 8,
            30, 3, 10,
            23, 18, 8,
            23, 2, 12,
            3, 19, 13,
            14, 4, 13,
            27, 17, 15,
            15, 4, 14,
            16, 23, 12,
            23, 16, 22,
            30, 10, 18,
            30, 24, 3,
            23, 30, 18,
            24, 19, 3,
            13, 19, 31,
            13, 20, 14,
            27, 21, 17,
            14, 27, 15,
            22, 26, 23,
            27, 25, 22,
            22, 21, 27,
            22, 17, 21,
            24, 30, 29,
            33, 30, 23,
            31, 19, 24,
            13, 31, 37,
            38, 14, 20,
            13, 37, 20,
            38, 27, 14,
            25, 26, 22,
            33, 23, 26,
            27, 34, 25,
            28, 29, 30,
            37, 24, 29,
            36, 30, 33,
            31, 24, 37,
            38, 20, 32,
            40, 20, 37,
            27, 38, 35,
            26, 25, 36,
            26, 36, 33,
            35, 34, 27,
            25, 34, 35,
            25, 35, 36,
            36, 28, 30,
            28, 39, 29,
            41, 37, 29,
            32, 35, 38,
            40, 32, 20,
            40, 37, 41,
            35, 32, 36,
            28, 36, 32,
            39, 28, 32,
            39, 41, 29,
            40, 39, 32,
            39, 40, 41};
    /**
     * Rectangle corners spanning v from 0.5 to 1; after the constructor flips v to 1 - v, the
     * crown samples the 0 to 0.5 band of the texture.
     */
    private static final float[] crownTexCoords = {
            0, 0.5f,
            1, 0.5f,
            1, 1,
            0, 1};
    /**
     * Read at the same position i * 3 + j as crownIndices, so both arrays must keep 240 entries.
     * Each 0,1,2 then 2,3,0 pair maps two consecutive triangles onto the two halves of the
     * rectangle.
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
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0
    };
    /**
     * Trunk positions, 14 points in the same layout as crownPoints, with heights running from
     * about 0 at the base to 79.6512 at the top.
     */
    private static final float[] trunkPoints = {
            6.78927f, -8.79803f, 50.7627f,
            -3.11907f, 5.46241f, 0,
            11.6754f, -5.56744f, 6.86099e-16f,
            10.8067f, -1.99778f, 79.6512f,
            -3.75323f, -9.12669f, 39.7468f,
            3.18104f, -12.7807f, 79.6512f,
            -5.70427f, -3.91908f, 0,
            2.16468f, -9.22281f, 9.86267e-16f,
            6.82739f, 4.01505f, 51.4986f,
            8.50518f, 5.39866f, -2.14406e-16f,
            0.998384f, 0.454206f, 79.6512f,
            11.5529f, -11.4482f, 79.6512f,
            0.028935f, -7.80949f, 79.6512f,
            -5.44273f, -4.13773f, 51.4986f};

    /**
     * Trunk triangles into trunkPoints, 54 entries making 18 triangles.
     */
    private static final int[] trunkIndices = {
            0, 7, 2,
            3, 0, 2,
            5, 7, 0,
            8, 3, 2,
            3, 11, 0,
            5, 4, 7,
            5, 0, 11,
            4, 6, 7,
            1, 6, 13,
            8, 9, 1,
            9, 8, 2,
            3, 8, 10,
            12, 4, 5,
            6, 4, 13,
            1, 13, 10,
            10, 8, 1,
            10, 13, 12,
            13, 4, 12};
    /**
     * Spans v from 0 to 0.5, which the v flip turns into the 0.5 to 1 band, the half the crown
     * does not use.
     */
    private static final float[] trunkTexCoords = {
            0, 0,
            1, 0,
            1, 0.5f,
            0, 0.5f
    };
    /**
     * Parallel to trunkIndices by position, so it must also hold 54 entries.
     */
    private static final int[] trunkTexCoordIndices = {
            0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0,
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
     * Empty override, so calling deleteObject on this geometry does no work here.
     */
    @Override
    public void deleteObject() {

    }

    /**
     * decimate is the stride through each triangle list and must be at least 1; with 0 the loops
     * below would never advance.
     */
    public DeciduousTreeGeometry(int decimate) {

        // Each part's vertex budget is its index count divided by decimate, truncated, then
        // rounded down to a multiple of 3. With decimate 3 the crown gives 240 / 3 = 80, less 80 %
        // 3 = 2, so 78, and the trunk gives 54 / 3 = 18, so the array is sized for 96 vertices.
        // The 7 is passed to the base class as its vertex format.
        super((int)((float)crownIndices.length / decimate) - (int)((float)crownIndices.length / decimate)%3 +
                (int)((float)trunkIndices.length / decimate) - (int)((float)trunkIndices.length / decimate)%3,
                7);
        // Repeats the sizing from the super call so the cap below matches the size given to the
        // base array.
        int crownVertexCount = (int) ( (float)crownIndices.length / decimate) - (int) ((float)crownIndices.length / decimate)%3;
        int trunkVertexCount = (int) ( (float)trunkIndices.length / decimate) - (int) ((float)trunkIndices.length / decimate)%3;
        int vertexCount = crownVertexCount + trunkVertexCount;

        ArrayList<Point2f> textureCoordinatesTemp = new ArrayList<Point2f>();
        ArrayList<Point3f> coordinatesTemp = new ArrayList<Point3f>();

        int numCrownTriangles = crownIndices.length/3;
        int numTrunkTriangles = trunkIndices.length/3;


        // One counter spans both loops and is incremented for every candidate corner, even a
        // dropped one, so the cap applies to the total. With decimate 3 the crown loop visits
        // triangles 0, 3, ..., 78, giving 81 corners, all under 96. The trunk loop then visits 6
        // triangles, moving the counter from 81 to 98, and only the 15 corners at 81 to 95 are
        // kept, for 96 vertices.
        int numCoordinatesTemp = 0;
        // Steps over whole triangles; triangle i uses index entries i * 3 to i * 3 + 2.
        for( int i = 0; i < numCrownTriangles; i+=decimate ) {
                if( i*3+2 < crownIndices.length ) {
                    for (int j = 0; j < 3; j++) {
                        if( numCoordinatesTemp++ < vertexCount) {
                            int index = crownIndices[i * 3 + j];
                            float x = crownPoints[index * 3];
                            // Stored (x, y, z) becomes (x, z, -y), a rotation from Z-up to Y-up
                            // that keeps handedness, so triangle winding and normal direction are
                            // preserved.
                            float z = -crownPoints[index * 3 + 1];
                            float y = crownPoints[index * 3 + 2];
                            coordinatesTemp.add(new Point3f(x, y, z));

                            // Looked up by the same flat position as the point number, tying each
                            // texture corner to its triangle corner.
                            int tindex0 = crownTexCoordIndices[i * 3 + j];
                            float tx = crownTexCoords[tindex0 * 2 + 0];
                            // v is flipped to 1 - v; for example stored 1 becomes 0 and stored 0.5
                            // stays 0.5.
                            float ty = 1 - crownTexCoords[tindex0 * 2 + 1];
                            textureCoordinatesTemp.add(new Point2f(tx, ty));
                        }
                   }
                }
           }

        // Trunk corners are appended after all crown corners, so when the budget runs out it is
        // the end of the trunk that is dropped.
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
        // Starting at negative infinity lets any vertex set maxY. If nothing was kept (decimate
        // above 80, where both budgets round to 0), height ends as negative infinity and diameter
        // as 0.
        float maxY=Float.NEGATIVE_INFINITY;
        double maxRadius=0;
        for( Point3f coordinate : coordinatesTemp ) {
            if( coordinate.y > maxY )
                maxY = coordinate.y;
            // Radius is measured in the horizontal x-z plane about the vertical axis, ignoring
            // height.
            double r = Math.sqrt(coordinate.x*coordinate.x + coordinate.z*coordinate.z);
            if( r > maxRadius )
                maxRadius = r;
        }
        // Assigns the class-wide statics, replacing values left by any earlier instance.
        height = maxY;
        diameter = (float)(2 * maxRadius);
        Point3f[] coordinates = coordinatesTemp.toArray(new Point3f[0]);
        setCoordinates(coordinates);

        Point2f[] textureCoordinates = textureCoordinatesTemp.toArray( new Point2f[0]);
        setTextureCoordinates(textureCoordinates);

        // Calculate per-face normals (flat shading)
        int triangleCount = coordinates.length / 3;
        // Kept vertices always come in whole triangles, because each candidate group is 3 corners
        // and the cap is a multiple of 3, so triangleCount * 3 fills every slot.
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
            // Cross product of edges p0 to p1 and p0 to p2, so corners listed counterclockwise
            // from outside give an outward normal, which normalize scales to unit length for any
            // triangle of nonzero area.
            normal.cross(v0, v1);
            normal.normalize();

            // Assign the same normal to all three vertices of the triangle
            normals[i * 3] = normal;
            normals[i * 3 + 1] = normal;
            normals[i * 3 + 2] = normal;
        }
        // Normals are set last, so coordinates, texture coordinates and normals are all in place
        // before the buffers are prepared.
        setNormals(normals);
        try {
            // An interrupt during buffer preparation is printed and swallowed, and the constructor
            // still returns normally.
            prepareGLES20Buffers();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
