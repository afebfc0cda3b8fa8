/*
 * Builds a tree mesh as a flat-shaded triangle list from built-in crown and trunk tables,
 * optionally thinned by a decimation factor. The constructor sizes the parent array for the
 * thinned vertex budget. It then walks crown triangles and then trunk triangles, converting each
 * corner from the source Z-up frame to Y-up and pairing it with a mirrored texture coordinate. It
 * measures the result to update the shared static height and diameter, then sets coordinates,
 * texture coordinates and per-face normals, and prepares GL buffers last. The tables are never
 * written; the only shared mutable state is height and diameter.
 */
package com.fenlatix.tree;

import java.util.ArrayList;

import javax.media.ding3d.TriangleArray;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class ConiferousTreeGeometry extends TriangleArray {
    /**
     * These defaults are replaced by each constructor with the measured height and full width of
     * the mesh it builds; all users share them, so the most recently built geometry wins.
     */
    public static float height = 15.58688f;
    public static float diameter = 13.710986f;

    /**
     * Flat x,y,z triples in the source Z-up frame; an index n in crownIndices reads entries 3n to
     * 3n+2.
     */
    private final static float[] crownPoints = { 6.545180f, -1.478600f, 165.907000f, 22.273700f, 7.154130f, 155.719000f, -11.446100f, -8.953970f, 164.501000f, 11.409000f, 20.343200f, 154.439000f, 4.772080f, -24.152300f, 153.949000f, -11.941400f, 9.637160f, 162.566000f, -2.025130f, -15.042800f, 161.589000f, -21.790500f, -17.894000f, 153.347000f, -24.968100f, 22.111000f, 149.671000f, -13.328000f, 25.688500f, 146.580000f, 13.328700f, -5.197640f, 94.640900f, 27.509900f, -4.265930f, 86.365900f, 18.054600f, -25.114700f, 76.117000f, 33.789900f, 10.802100f, 77.506400f, 12.396900f, -38.364100f, 69.219400f, 4.250680f, 3.741360f, 96.280800f, 32.702100f, -21.952700f, 67.592100f, 17.215600f, 27.897200f, 83.001200f, -19.564600f, -44.111300f, 70.053900f, -17.348500f, 8.224290f, 98.989900f, 1.556710f, -26.816100f, 86.645100f, -15.295400f, -21.747800f, 97.440700f, -25.722100f, -34.964500f, 80.455200f, -12.804500f, -15.875900f, 96.734400f, -30.690300f, -31.122700f, 75.418400f, -25.197800f, -43.007000f, 68.688300f, -19.177900f, -25.487600f, 86.073600f, -32.031000f, -23.171600f, 79.021700f, 1.726640f, 32.336800f, 81.310400f, -17.717300f, 31.834100f, 81.611100f, -39.817400f, 26.315700f, 87.502600f, -22.538200f, -1.530550f, 92.802000f, -24.925300f, 37.912100f, 76.102000f, 9.537860f, -20.281600f, 111.920000f, 18.789600f, -31.221100f, 104.669000f, -3.808480f, -35.651000f, 93.174800f, 34.588200f, -27.364700f, 97.107900f, -17.869900f, -38.886900f, 85.401000f, 11.371700f, -7.799320f, 113.338000f, 7.400330f, -45.607800f, 85.828300f, 38.554000f, -4.043950f, 102.207000f, -41.502000f, -16.573200f, 83.894900f, 2.166640f, 12.196100f, 114.804000f, -14.948100f, -23.454300f, 102.330000f, -20.830700f, -6.968850f, 112.080000f, -37.744800f, -6.296060f, 94.124400f, -14.610500f, -5.535900f, 111.808000f, -37.605300f, -0.053331f, 89.024100f, -43.959900f, -11.401500f, 82.237200f, -26.213400f, -6.001440f, 100.467000f, -31.890300f, 5.791570f, 92.843400f, 32.918800f, 11.048600f, 99.728400f, 20.987600f, 26.279100f, 98.763700f, 3.404680f, 40.832300f, 102.865000f, -8.821980f, 10.646500f, 107.958000f, 21.591700f, 35.665100f, 93.143500f, -12.109000f, 7.676100f, 131.833000f, -28.994200f, 6.165610f, 118.323000f, -8.554080f, -4.723500f, 132.492000f, 13.570600f, 0.238571f, 135.999000f, 6.686990f, 26.332500f, 120.811000f, -26.907200f, -13.757400f, 117.988000f, 30.830400f, 13.212400f, 121.183000f, 2.157540f, -18.391300f, 132.536000f, 30.902400f, -0.226668f, 122.052000f, 29.996000f, 4.396770f, 126.497000f, 8.601960f, 12.285700f, 131.231000f, 25.907600f, -9.623740f, 122.773000f, 7.519690f, -39.356500f, 119.102000f, 22.581700f, -18.131900f, 120.665000f, -5.964640f, -34.963800f, 113.176000f, -0.988821f, 12.068700f, 174.720000f, -17.914600f, 12.509700f, 164.101000f, 17.190800f, 16.562900f, 165.673000f, -5.581520f, -5.320010f, 173.884000f, 21.898000f, -6.608450f, 168.638000f, 10.580000f, 1.981930f, 175.898000f, -12.244000f, -18.982600f, 164.439000f, 10.259500f, -12.970300f, 166.060000f, -17.463500f, -10.497100f, 160.272000f, -3.254520f, 21.846300f, 146.077000f, 13.010900f, 28.339000f, 134.764000f, -16.320800f, 33.472800f, 130.287000f, 25.495500f, 18.586100f, 136.314000f, -10.546100f, 10.181100f, 147.035000f, -30.095600f, 17.567900f, 130.258000f, 31.982100f, -7.209990f, 138.622000f, -13.090400f, -7.661960f, 148.173000f, 9.160750f, -2.872820f, 152.790000f, 21.697800f, -16.894000f, 139.637000f, 24.473300f, -12.751100f, 144.212000f, 15.126200f, 9.411660f, 147.178000f, 10.835400f, -19.802000f, 140.010000f, -25.061400f, -27.137600f, 134.715000f, 2.021330f, -23.404300f, 137.561000f, -31.228600f, -13.679100f, 127.269000f, 1.056750f, 14.904500f, 177.751000f, 3.075560f, -5.698620f, 193.938000f, -2.186980f, 3.304670f, 193.550000f, -0.960530f, -13.681600f, 188.182000f, -17.205200f, 3.806550f, 172.862000f, 14.481900f, -6.225500f, 48.131600f, 3.118660f, -15.183200f, 52.537300f, -25.738100f, -4.626840f, 45.6900f, 9.976640f, 23.271700f, 46.295200f, 14.253200f, 19.868200f, 49.335200f, -11.431500f, 14.052200f, 55.198300f, 1.399530f, 31.869300f, 37.648100f, -19.593200f, -9.522380f, 74.486100f, -32.965000f, -23.478500f, 63.505300f, -4.453310f, -9.477120f, 74.138200f, -23.312900f, 6.885620f, 72.558700f, -28.967500f, 19.022700f, 68.831300f, -18.662800f, -19.432400f, 66.561500f, -40.683600f, 4.095840f, 57.673800f, -26.218700f, -42.044100f, 49.317800f, -26.809300f, 17.344300f, 69.723700f, -47.090900f, 19.443700f, 52.516500f, -17.385000f, -7.220060f, 76.299700f, -6.666190f, 20.381200f, 78.309900f, -50.588800f, -10.266800f, 47.823000f, -14.022500f, -38.057100f, 53.285200f, 3.020300f, -39.257900f, 54.072700f, -25.230800f, 50.097700f, 53.650300f, 16.690600f, 4.068250f, 75.512800f, -9.124150f, 27.051000f, 80.327300f, -23.016100f, 50.433900f, 46.301300f, -44.044800f, 36.062700f, 42.704000f, -12.186000f, 47.096300f, 63.376500f, 13.720900f, 5.980920f, 75.852000f, -5.327160f, 48.194500f, 56.597700f, -19.792400f, 53.808300f, 51.653600f, -26.291400f, 20.553300f, 69.158000f, -9.571380f, 33.842000f, 67.954600f, -0.173066f, 45.277300f, 58.210700f, 19.249600f, -30.278700f, 50.644500f, 34.785800f, -14.244700f, 50.440000f, 10.428200f, 38.942800f, 57.844100f, 12.639300f, 13.965900f, 71.917900f, 48.983700f, 7.931960f, 57.650100f, 19.910400f, 33.238000f, 56.948200f, 45.315000f, -13.090100f, 42.556700f };
    /**
     * Each consecutive group of three is one triangle; numCrownTriangles is length/3, so any
     * trailing one or two entries would be ignored.
     */
    private final static int[] crownIndices = { 6, 4, 0, 0, 1, 3, 2, 6, 0, 3, 5, 0, 5, 2, 0, 7, 4, 6, 7, 6, 2, 9, 5, 3, 7, 2, 5, 8, 5, 9, 10, 11, 15, 20, 11, 10, 20, 12, 11, 13, 15, 11, 12, 16, 11, 12, 20, 14, 16, 12, 14, 15, 13, 17, 23, 20, 15, 18, 14, 20, 15, 17, 19, 19, 17, 28, 22, 18, 20, 21, 20, 23, 24, 21, 23, 22, 25, 18, 24, 26, 21, 23, 24, 27, 24, 22, 20, 24, 20, 26, 20, 21, 26, 29, 19, 28, 31, 27, 23, 30, 27, 31, 30, 19, 29, 30, 29, 32, 31, 19, 30, 33, 34, 38, 43, 34, 33, 43, 35, 34, 36, 38, 34, 35, 39, 34, 35, 43, 37, 39, 35, 37, 38, 36, 40, 46, 43, 38, 41, 37, 43, 38, 40, 42, 42, 40, 51, 45, 41, 43, 44, 43, 46, 47, 44, 46, 45, 48, 41, 47, 49, 44, 46, 47, 50, 47, 45, 43, 47, 43, 49, 43, 44, 49, 52, 42, 51, 54, 50, 46, 53, 50, 54, 53, 42, 52, 53, 52, 55, 54, 42, 53, 66, 60, 56, 57, 58, 56, 58, 57, 61, 59, 66, 58, 61, 63, 58, 62, 60, 66, 63, 59, 58, 65, 62, 66, 59, 64, 67, 64, 65, 66, 64, 66, 59, 70, 63, 61, 68, 63, 70, 63, 68, 69, 63, 69, 67, 76, 73, 71, 72, 74, 71, 75, 73, 76, 74, 76, 71, 76, 75, 78, 79, 74, 72, 77, 74, 79, 74, 77, 78, 91, 81, 80, 82, 84, 80, 81, 91, 83, 84, 82, 85, 88, 91, 84, 86, 83, 91, 84, 85, 87, 90, 86, 91, 88, 89, 92, 89, 90, 91, 89, 91, 88, 95, 87, 85, 93, 87, 95, 87, 93, 94, 87, 94, 92, 96, 100, 98, 99, 97, 98, 103, 102, 101, 106, 103, 101, 105, 106, 101, 107, 106, 104, 108, 109, 110, 111, 109, 108, 109, 113, 110, 109, 111, 112, 112, 114, 109, 115, 110, 113, 114, 120, 109, 115, 113, 109, 111, 116, 112, 114, 112, 117, 110, 115, 121, 116, 111, 118, 120, 114, 117, 116, 118, 110, 110, 121, 122, 119, 116, 110, 117, 112, 132, 123, 117, 132, 110, 122, 124, 123, 126, 117, 124, 122, 135, 129, 119, 110, 126, 127, 117, 128, 123, 132, 125, 132, 119, 130, 125, 119, 128, 131, 123, 130, 133, 125, 119, 130, 134, 130, 128, 132, 130, 132, 133, 132, 125, 133, 136, 124, 135, 119, 137, 134, 137, 119, 138, 139, 124, 136, 124, 139, 140, 139, 136, 141, 124, 140, 138 };

    /**
     * Four u,v corners; crownTexCoordIndices is read at the same positions as crownIndices, so it
     * needs at least as many entries. Its 0,1,2 / 2,3,0 pattern maps each pair of triangles onto
     * the quad spanning v from 0.5 to 1.
     */
    private final static float[] crownTexCoords = { 0f, 0.5f, 1f, 0.5f, 1f, 1f, 0f, 1f };
    private final static int[] crownTexCoordIndices = { 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0, 2, 3, 0 };

    /**
     * Five Z-up points; trunkIndices builds four triangles from them, giving 12 vertices at
     * decimation 1.
     */
    private final static float[] trunkPoints = { 2.987200f, -0.917758f, 0.006849f, 0.325442f, 1.744000f, 0.006849f, 0.458744f, -0.784456f, 178.799000f, -2.336310f, -0.917758f, 0.006849f, 0.325442f, -3.579510f, 0.006849f };
    private final static int[] trunkIndices = { 2, 3, 4, 1, 2, 0, 1, 3, 2, 4, 0, 2 };

    private final static float[] trunkTexCoords = { 0f, 0f, 1f, 0f, 1f, 0.5f, 0f, 0.5f };
    /**
     * Same layout as the crown mapping, but it covers v from 0 to 0.5.
     */
    private final static int[] trunkTexCoordIndices = { 0, 1, 2, 2, 3, 0, 0, 1, 2, 2, 3, 0 };

    /**
     * Per-geometry value exposed through getSize and setSize; the constructor neither reads nor
     * sets it.
     */
    float size;

    /**
     * decimate must be at least 1: the loops below advance by it, so zero would never step
     * forward.
     */
    public ConiferousTreeGeometry(int decimate) {
        // vertex counts are reduced by the decimation factor and rounded down to whole triangles
        super(((int)((float)crownIndices.length / decimate)) - (((int)((float)crownIndices.length / decimate)) % 3) + ((int)((float)trunkIndices.length / decimate)) - (((int)((float)trunkIndices.length / decimate)) % 3), 7);

        // Worked with the trunk's 12 indices: decimate 1 gives 12; decimate 2 gives 12/2=6, and
        // 6%3=0, so 6; decimate 3 gives 12/3=4, minus 4%3=1, so 3.
        int crownVertexCount = ((int)((float)crownIndices.length / decimate)) - (((int)((float)crownIndices.length / decimate)) % 3);
        int trunkVertexCount = ((int)((float)trunkIndices.length / decimate)) - (((int)((float)trunkIndices.length / decimate)) % 3);
        int vertexCount =  crownVertexCount + trunkVertexCount;

        ArrayList<Point2f> textureCoordinatesTemp = new ArrayList<>();
        ArrayList<Point3f> coordinatesTemp = new ArrayList<>();

        int numCrownTriangles = crownIndices.length / 3;
        int numTrunkTriangles = trunkIndices.length / 3;
        int i, j;

        // source data is Z-up; swap to Y-up and flip the resulting Z axis
        int numCoordinatesTemp = 0;
        // Keeps every decimate-th triangle starting from triangle 0; for example, decimate 2 takes
        // triangles 0, 2, 4 and so on. The bound check skips a group that would run past the index
        // array.
        for(i = 0; i < numCrownTriangles; i += decimate) {
            if(i*3+2 < crownIndices.length) {
                for(j = 0; j < 3; j++) {
                    // numCoordinatesTemp is shared with the trunk loop and caps the total at the
                    // size passed to the parent. Taken triangles can outnumber the rounded budget,
                    // and the crown runs first, so it can use up the trunk's share. For the trunk
                    // alone at decimate 3, triangles 0 and 3 offer 6 vertices against a budget of
                    // 3, so only triangle 0 is kept.
                    if(numCoordinatesTemp++ < vertexCount) {
                        int index = crownIndices[i * 3 + j];
                        float x = crownPoints[index * 3 + 0];
                        // Example: source point (1, 2, 3) becomes (x=1, y=3, z=-2).
                        float z = -crownPoints[index * 3 + 1];
                        float y = crownPoints[index * 3 + 2];
                        coordinatesTemp.add(new Point3f(x, y, z));

                        // The texture index is read at the same slot as the position index, so
                        // each corner gets the UV meant for its place in that triangle.
                        int textureIndex = crownTexCoordIndices[i * 3 + j];
                        float tx = crownTexCoords[textureIndex * 2 + 0];
                        // v is mirrored: 1 becomes 0 and 0.5 stays 0.5, so the crown's 0.5 to 1
                        // band ends up as 0 to 0.5.
                        float ty = 1 - crownTexCoords[textureIndex * 2 + 1];
                        textureCoordinatesTemp.add(new Point2f(tx, ty));
                    }
                }
            }
        }
        // Trunk triangles follow all crown triangles, so they fill the tail of the vertex arrays
        // and are the first dropped when the shared budget runs out.
        for(i = 0; i < numTrunkTriangles; i += decimate) {
            if(i*3+2 < trunkIndices.length) {
                for(j = 0; j < 3; j++) {
                    if(numCoordinatesTemp++ < vertexCount) {
                        int index = trunkIndices[i * 3 + j];
                        float x = trunkPoints[index * 3 + 0];
                        float z = -trunkPoints[index * 3 + 1];
                        float y = trunkPoints[index * 3 + 2];
                        coordinatesTemp.add(new Point3f(x, y, z));

                        int textureIndex = trunkTexCoordIndices[i * 3 + j];
                        float tx = trunkTexCoords[textureIndex * 2 + 0];
                        float ty = 1 - trunkTexCoords[textureIndex * 2 + 1];
                        textureCoordinatesTemp.add(new Point2f(tx, ty));
                    }
                }
            }
        }

        // Height is the highest Y after the axis swap, measured from Y=0 rather than from the
        // lowest vertex. Diameter is twice the largest distance from the Y axis: a vertex at x=3,
        // z=4 gives radius 5 and diameter 10. With no vertices, maxY stays negative infinity.
        float maxY = Float.NEGATIVE_INFINITY;
        double maxRadius = 0;
        for(Point3f coordinate: coordinatesTemp) {
            if(coordinate.y > maxY)
                maxY = coordinate.y;

            double r =  Math.sqrt(coordinate.x * coordinate.x + coordinate.z * coordinate.z);
            if(r > maxRadius)
                maxRadius = r;
        }
        // These are static, so building another geometry, at any decimation, replaces the height
        // and diameter that every tree reads.
        ConiferousTreeGeometry.height = maxY;
        ConiferousTreeGeometry.diameter = (float)(2 * maxRadius);

        Point3f[] coordinates = coordinatesTemp.toArray(new Point3f[0]);
        this.setCoordinates(coordinates);
        Point2f[] textureCoordinates = textureCoordinatesTemp.toArray(new Point2f[0]);
        this.setTextureCoordinates(textureCoordinates);

        // flat shading: every vertex of a triangle gets the face normal
        int triangleCount = coordinates.length / 3;
        Vector3f[] normals = new Vector3f[coordinates.length];
        for (i = 0; i < triangleCount; i++) {
            Point3f p0 = coordinates[i * 3];
            Point3f p1 = coordinates[(i * 3) + 1];
            Point3f p2 = coordinates[(i * 3) + 2];

            Vector3f v0 = new Vector3f(p1.x - p0.x, p1.y - p0.y, p1.z - p0.z);
            Vector3f v1 = new Vector3f(p2.x - p0.x, p2.y - p0.y, p2.z - p0.z);
            Vector3f normal = new Vector3f();
            normal.cross(v0, v1);
            normal.normalize();

            normals[i * 3] = normal;
            normals[(i * 3) + 1] = normal;
            normals[(i * 3) + 2] = normal;
        }
        this.setNormals(normals);

        // Called last, once coordinates, texture coordinates and normals are all set; an
        // interruption is only printed, and construction still completes.
        try {
        	prepareGLES20Buffers();
        } catch(InterruptedException e) {
        	e.printStackTrace();
        }
    }
    
    public float getSize() {
        return size;
    }
    
    public void setSize(float size) {
        this.size = size;
    }
    
    @Override
    public void deleteObject() {
    }
}
