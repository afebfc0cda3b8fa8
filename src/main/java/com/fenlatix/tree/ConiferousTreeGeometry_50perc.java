/*
 * Builds a textured conifer mesh from fixed tables: crown and trunk each list vertex positions,
 * index triples per triangle, and texture indices per corner. The constructor walks the triangles
 * of both parts and keeps every decimate-th one. Each kept corner becomes a point with the model's
 * Y and Z swapped and the old Y negated. From the kept points it then derives the static height
 * and diameter, gives each triangle one face normal, and prepares the GL buffers. The vertex count
 * passed to the superclass must equal the number of points produced, so both use the same formula.
 */
package com.fenlatix.tree;

import java.util.ArrayList;

import javax.media.ding3d.TriangleArray;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class ConiferousTreeGeometry_50perc extends TriangleArray {
    /**
     * Shared by every instance and overwritten by each constructor call with the bounds of that
     * call's kept vertices, so it reflects the most recently built mesh.
     */
    public static float height = 15.58688f;
    public static float diameter = 13.710986f;

    /**
     * Flat x,y,z triples in model axes with Z as height; a corner index k reads entries 3k, 3k+1
     * and 3k+2.
     */
    private static final float[] crownPoints = new float[]{6.54518f,-1.4786f,165.907f,16.4581f,16.7009f,155.888f,4.77208f,-24.1523f,153.949f,-11.9414f,9.63716f,162.566f,-14.2719f,-12.3925f,162.101f,-20.1669f,25.4882f,146.219f,22.4178f,-4.50873f,89.7986f,33.7899f,10.8021f,77.5064f,9.18708f,-39.4294f,69.9942f,4.25068f,3.74136f,96.2808f,32.7021f,-21.9527f,67.5921f,1.55671f,-26.8161f,86.6451f,-25.7221f,-34.9645f,80.4552f,-13.2135f,-18.6526f,96.3537f,-31.0089f,-29.6225f,77.5948f,16.0069f,29.51f,82.7156f,-39.8174f,26.3157f,87.5026f,-19.0431f,8.32129f,98.5811f,-22.5111f,32.9121f,80.9778f,15.5998f,-27.2045f,107.744f,34.5882f,-27.3647f,97.1079f,-20.6802f,-36.8966f,85.9085f,11.3717f,-7.79932f,113.338f,7.40033f,-45.6078f,85.8283f,-14.9481f,-23.4543f,102.33f,-37.7448f,-6.29606f,94.1244f,-16.9843f,-6.82374f,111.333f,-36.5967f,1.09704f,91.1903f,39.1637f,-2.17725f,101.913f,3.40468f,40.8323f,102.865f,1.15078f,13.7198f,114.228f,18.9135f,30.9543f,97.8454f,-10.9059f,4.2363f,132.608f,-28.1702f,-10.8599f,118.298f,12.9516f,24.4329f,120.671f,2.15754f,-18.3913f,132.536f,11.1608f,7.23776f,134.205f,31.2619f,-2.10856f,123.283f,5.69252f,-42.2503f,115.547f,-17.9146f,12.5097f,164.101f,17.1908f,16.5629f,165.673f,-5.58152f,-5.32001f,173.884f,4.98255f,7.846f,176.686f,18.8334f,-10.1981f,167.748f,-14.799f,-20.0183f,162.096f,-16.3208f,33.4728f,130.287f,20.7876f,26.4647f,134.439f,-6.49079f,17.205f,146.897f,-30.0956f,17.5679f,130.258f,31.9821f,-7.20999f,138.622f,-13.0904f,-7.66196f,148.173f,9.16075f,-2.87282f,152.79f,15.1262f,9.41166f,147.178f,-25.0614f,-27.1376f,134.715f,20.5289f,-18.4226f,141.001f,-31.2286f,-13.6791f,127.269f,13.0325f,-8.16659f,48.1227f,-25.7381f,-4.62684f,45.69f,14.2532f,19.8682f,49.3352f,-11.4315f,14.0522f,55.1983f,-19.609f,-9.50375f,74.5057f,-32.9635f,-23.4777f,63.5037f,-26.2187f,-42.0441f,49.3178f,-27.8482f,17.9712f,69.5407f,-47.0909f,19.4437f,52.5165f,-4.456f,-9.47788f,74.1381f,-9.78862f,22.8918f,78.4722f,-50.5888f,-10.2668f,47.823f,16.6906f,4.06825f,75.5128f,-26.1307f,49.6896f,51.8495f,-44.0448f,36.0627f,42.704f,13.7209f,5.98092f,75.852f,-9.77435f,46.6275f,62.3406f,5.33622f,-39.2436f,53.5194f,10.1011f,39.2355f,57.9929f,12.6393f,13.9659f,71.9179f,48.9837f,7.93196f,57.6501f,19.9104f,33.238f,56.9482f,39.6706f,-11.0796f,49.3457f};
    /**
     * Three entries per triangle, each an index into crownPoints; the order within a triple fixes
     * the winding and so which side the computed normal faces.
     */
    private static final int[] crownIndices = {4,2,0,1,3,0,3,4,0,5,3,1,11,8,6,7,9,6,8,10,6,9,7,15,13,11,9,9,15,17,12,8,11,14,12,11,11,13,14,18,17,15,17,14,13,16,14,17,16,17,18,24,21,19,20,22,19,21,23,19,22,20,28,26,24,22,22,28,30,25,21,24,27,25,24,24,26,27,31,30,28,30,27,26,29,27,30,29,30,31,36,34,32,33,35,32,35,36,32,37,34,36,38,35,33,35,38,37,39,41,42,43,40,42,44,41,39,41,44,43,52,46,47,47,45,48,51,52,47,49,46,52,47,48,50,54,49,52,54,52,51,55,50,48,53,50,55,50,53,54,59,57,56,58,59,56,60,61,65,61,60,63,62,65,61,61,63,64,65,62,73,63,60,65,67,61,64,66,63,65,69,64,63,65,73,68,71,66,65,69,70,64,72,69,63,66,72,74,72,63,66,78,68,73,74,66,75,76,68,78,68,76,77,68,77,75};
    private static final float[] crownTexCoords = new float[]{0f,0.5f,1f,0.5f,1f,1f,0f,1f};
    /**
     * Read at the same position i*3+j as crownIndices, so it must have at least as many entries;
     * each value picks a u,v pair from crownTexCoords.
     */
    private static final int[] crownTexCoordIndices = new int[]{0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0,0,1,2,2,3,0};

    /**
     * Same layout as the crown tables; the trunk has four triangles, so its index and
     * texture-index arrays have twelve entries each.
     */
    private static final float[] trunkPoints = new float[]{2.9872f,-0.917758f,0.006849f,0.325442f,1.744f,0.006849f,0.458744f,-0.784456f,178.799f,-2.33631f,-0.917758f,0.006849f,0.325442f,-3.57951f,0.006849f};
    private static final int[] trunkIndices = new int[]{2,3,4,1,2,0,1,3,2,4,0,2};
    private static final float[] trunkTexCoords = new float[]{0f,0f,1f,0f,1f,0.5f,0f,0.5f};
    private static final int[] trunkTexCoordIndices = new int[]{0,1,2,2,3,0,0,1,2,2,3,0};

    float size;

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public ConiferousTreeGeometry_50perc(int decimate){
        // Each part contributes its index count divided by decimate, rounded down to a multiple of
        // three so that only whole triangles are allocated; this must match the number of points
        // set later.
        super(((int)((float)crownIndices.length / decimate)) - ((int)((float)crownIndices.length / decimate))%3 +
                ((int)((float)trunkIndices.length / decimate)) - ((int)((float)trunkIndices.length / decimate))%3,
                7);
        int crownVertexCount = ((int)((float)crownIndices.length / decimate)) - ((int)((float)crownIndices.length / decimate))%3;
        // Example: 12 trunk indices with decimate 2 give 6, and 6%3 is 0, so 6 vertices; with
        // decimate 5 they give 2, and 2%3 is 2, so the trunk contributes 0.
        int trunkVertexCount = ((int)((float)trunkIndices.length / decimate)) - ((int)((float)trunkIndices.length / decimate))%3;
        int vertexCount = crownVertexCount + trunkVertexCount;
        ArrayList<Point2f> textureCoordinatesTemp = new ArrayList<Point2f>();
        ArrayList<Point3f> coordinatesTemp = new ArrayList<Point3f>();
        int i, j;
        int numCrownTriangles = crownIndices.length / 3;
        int numTrunkTriangles = trunkIndices.length / 3;
        int numCoordinatesTemp = 0;

        // Steps over triangles, not indices, skipping decimate-1 triangles each time; with
        // decimate 2 the trunk keeps triangles 0 and 2.
        for(i = 0; i < numCrownTriangles; i += decimate){
            if(i * 3 + 2 < crownIndices.length){
                for(j = 0; j < 3; j++){
                    // The counter runs across crown and trunk together, so once the allocated
                    // total is reached, further corners are counted but not stored, and the point
                    // list cannot outgrow the array.
                    if(numCoordinatesTemp < vertexCount){
                        int index = crownIndices[i * 3+j];
                        // swap the model's Y and Z axes
                        float x = crownPoints[index * 3];
                        float z =-crownPoints[index * 3 + 1];
                        float y = crownPoints[index * 3 + 2];
                        coordinatesTemp.add(new Point3f(x, y, z));
                        int texIndex = crownTexCoordIndices[i * 3 + j];
                        float tx = crownTexCoords[texIndex * 2];
                        // The v coordinate is flipped so that the table's 0.5 becomes 0.5 and its
                        // 1 becomes 0, matching a texture origin at the opposite edge.
                        float ty = 1f - crownTexCoords[texIndex * 2 + 1];
                        textureCoordinatesTemp.add(new Point2f(tx, ty));
                    }
                    numCoordinatesTemp++;
                }
            }
        }
        for(i = 0; i < numTrunkTriangles; i += decimate){
            if(i * 3 + 2 < trunkIndices.length){
                for(j = 0; j < 3; j++){
                    if(numCoordinatesTemp < vertexCount){
                        int index = trunkIndices[i * 3+j];
                        float x = trunkPoints[index * 3];
                        float z =-trunkPoints[index * 3 + 1];
                        float y = trunkPoints[index * 3 + 2];
                        coordinatesTemp.add(new Point3f(x, y, z));
                        int texIndex = trunkTexCoordIndices[i * 3 + j];
                        float tx = trunkTexCoords[texIndex * 2];
                        float ty = 1f - trunkTexCoords[texIndex * 2 + 1];
                        textureCoordinatesTemp.add(new Point2f(tx, ty));
                    }
                    numCoordinatesTemp++;
                }
            }
        }

        // Height is the highest Y and diameter is twice the largest distance from the Y axis in
        // the XZ plane; if no vertex is kept, height stays negative infinity and diameter 0.
        float maxY = Float.NEGATIVE_INFINITY;
        double maxRadius = 0;
        for(Point3f coordinate : coordinatesTemp){
            if(coordinate.y > maxY)
                maxY = coordinate.y;
            double r = Math.sqrt(coordinate.x * coordinate.x + coordinate.z * coordinate.z);
            if(r > maxRadius)
                maxRadius = r;
        }
        height = maxY;
        diameter = (float)(2.0 * maxRadius);

        Point3f[] coordinates = coordinatesTemp.toArray(new Point3f[]{});
        setCoordinates(coordinates);

        Point2f[] textureCoordinates = textureCoordinatesTemp.toArray(new Point2f[0]);
        setTextureCoordinates(textureCoordinates);

        // Points are stored three per triangle with no sharing, so every triple is one triangle.
        int triangleCount = coordinates.length / 3;

        // flat shading: every vertex of a triangle gets the face normal
        Vector3f[] normals = new Vector3f[coordinates.length];
        for(i = 0; i < triangleCount; i++){
            Point3f p0 = coordinates[i * 3];
            Point3f p1 = coordinates[i * 3 + 1];
            Point3f p2 = coordinates[i * 3 + 2];
            Vector3f v0 = new Vector3f(p1.x - p0.x, p1.y - p0.y, p1.z - p0.z);
            Vector3f v1 = new Vector3f(p2.x - p0.x, p2.y - p0.y, p2.z - p0.z);
            Vector3f normal = new Vector3f();
            // The cross product of the two edges from p0 points to the side from which the corners
            // appear counter-clockwise, so it follows each triangle's index order.
            normal.cross(v0, v1);
            normal.normalize();
            normals[i * 3] = normal;
            normals[i * 3 + 1] = normal;
            normals[i * 3 + 2] = normal;
        }
        setNormals(normals);

        // Buffer preparation runs last because it needs the coordinates, texture coordinates and
        // normals already set.
        try {
            prepareGLES20Buffers();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
    }

    @Override
    public void deleteObject() {

    }
}
