/*
 * Builds a fixed tree mesh as a flat list of triangles: a crown made of four-point quads and a
 * tapered trunk, both read from constant point and index tables. The constructor takes a
 * decimation step and keeps every decimate-th triangle of each part. It stretches all heights by
 * one factor and enlarges the kept crown triangles about their centers, so that thinning the crown
 * costs less visible area. Positions and texture coordinates are gathered into two parallel lists,
 * crown first and then trunk, and capped at the vertex count already given to the superclass. Both
 * lists go to the superclass together with one flat normal per triangle. All geometry work happens
 * in the constructor; the size field is only carried through its getter and setter.
 */
package com.fenlatix.tree;

import java.util.ArrayList;

import javax.media.ding3d.TriangleArray;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Each instance builds its own copy of the geometry from the shared static tables; the only state
 * held outside the superclass is size.
 */
public class Tree5Geometry_8_7_2 extends TriangleArray {

	/**
	 * Public and not final, so any code can change these for every instance; they are plain
	 * constants here and are not derived from the point tables.
	 */
	public static float height=15.58688f;
	public static float diameter=13.710986f;
	/**
	 * Flat x, y, z triples for 444 points; point k starts at offset k*3. Each run of four points
	 * 4q to 4q+3 is one quad that crownIndices splits into two triangles. The y values are before
	 * the 1.333 height stretch applied in the constructor.
	 */
	private static final float crownPoints[] = new float[]{
3.09378f, 22.7134f, 2.49979f, 
-6.02663f, 17.6924f, 7.00552f, 
-0.849154f, 15.8574f, 1.15971f, 
-2.08369f, 24.5484f, 8.34561f, 
4.06145f, 20.6867f, 3.89908f, 
-3.54861f, 24.3633f, -3.69312f, 
-1.66705f, 17.2187f, -0.5386f, 
2.17989f, 27.8313f, 0.744561f, 
-1.36556f, 18.8464f, 5.35223f, 
9.5871f, 19.8549f, 8.15264f, 
5.34255f, 20.8113f, 1.40881f, 
2.87899f, 17.8901f, 12.0961f, 
0.321698f, 23.2795f, 4.26613f, 
5.27458f, 14.9176f, 10.133f, 
3.63276f, 16.2136f, 2.38306f, 
1.96352f, 21.9835f, 12.016f, 
5.02471f, 21.796f, 0.836801f, 
0.0933377f, 22.9303f, 10.9916f, 
0.0945326f, 17.2926f, 5.28379f, 
5.02352f, 27.4336f, 6.54461f, 
4.18376f, 22.6333f, 6.20728f, 
8.38634f, 19.6494f, -3.87986f, 
1.792f, 17.8087f, 0.277611f, 
10.7781f, 24.474f, 2.04981f, 
-2.18475f, 21.7455f, 1.12679f, 
7.69597f, 25.7921f, 4.93455f, 
5.04898f, 18.6064f, 2.56586f, 
0.462239f, 28.9312f, 3.49549f, 
2.33979f, 23.3298f, 0.599652f, 
-4.14316f, 14.5656f, -2.54815f, 
0.709298f, 16.0929f, 3.65632f, 
-2.51268f, 21.8025f, -5.60481f, 
-0.220621f, 23.608f, 4.77198f, 
-5.56635f, 13.8926f, 2.42892f, 
2.10344f, 16.1544f, 2.96373f, 
-7.89041f, 21.3462f, 4.23718f, 
-2.23768f, 21.0512f, 4.21991f, 
7.70153f, 20.3553f, 9.65862f, 
4.85151f, 17.6203f, 2.67127f, 
0.612333f, 23.7862f, 11.2073f, 
-0.152054f, 21.9797f, 5.01343f, 
10.3801f, 19.1677f, 8.13486f, 
5.82782f, 17.8097f, 1.6757f, 
4.40021f, 23.3377f, 11.4726f, 
3.3212f, 23.7577f, 4.80255f, 
10.5038f, 15.2557f, 2.6594f, 
2.58178f, 16.2819f, 2.00979f, 
11.2433f, 22.7315f, 5.45215f, 
1.83099f, 24.2742f, 2.86812f, 
-5.71855f, 15.8874f, 1.86192f, 
1.98604f, 16.3463f, 4.00716f, 
-5.8736f, 23.8153f, 0.722872f, 
-0.665991f, 22.6413f, 1.02496f, 
-0.646062f, 19.8553f, 12.0007f, 
4.15669f, 18.3597f, 5.77083f, 
-5.46874f, 24.137f, 7.25479f, 
-2.48383f, 18.249f, 0.131806f, 
1.98901f, 26.8969f, -5.69938f, 
4.96659f, 20.7834f, -1.43832f, 
-5.46142f, 24.3625f, -4.12926f, 
1.8469f, 23.521f, -0.098785f, 
0.371255f, 17.5024f, -9.5807f, 
-1.23062f, 16.3296f, -1.82103f, 
3.44877f, 24.6939f, -7.85846f, 
-1.36953f, 21.7489f, 2.17381f, 
2.64645f, 23.4628f, -8.29643f, 
2.57309f, 17.2755f, -3.19177f, 
-1.29617f, 27.9362f, -2.93084f, 
0.143522f, 21.7968f, 2.95389f, 
3.36758f, 24.0737f, -7.67254f, 
0.658329f, 17.5755f, -3.84062f, 
2.85277f, 28.295f, -0.878034f, 
4.81043f, 14.5383f, 0.599401f, 
-0.183917f, 15.4572f, -9.61117f, 
0.191867f, 20.0748f, -3.01131f, 
4.43465f, 9.92063f, -6.00046f, 
4.22103f, 16.1612f, -5.49033f, 
3.25594f, 26.4744f, -0.841751f, 
2.3117f, 18.9495f, 1.79192f, 
5.16528f, 23.686f, -8.124f, 
-1.49547f, 19.1817f, 0.21191f, 
5.80389f, 23.3927f, 7.77993f, 
5.96384f, 22.0788f, -0.118934f, 
-1.65541f, 20.4956f, 8.11078f, 
4.50992f, 23.3445f, -1.76188f, 
-5.7283f, 18.853f, -3.5877f, 
0.0428159f, 17.7689f, 1.86057f, 
-1.26119f, 24.4286f, -7.21014f, 
-1.59039f, 22.8246f, -1.2511f, 
-2.46448f, 13.2631f, 4.75431f, 
3.59286f, 17.9599f, 2.43595f, 
-7.64773f, 18.1278f, 1.06725f, 
-0.581098f, 17.3097f, 2.66103f, 
8.56774f, 23.9427f, 3.66079f, 
3.64381f, 21.9384f, -2.34642f, 
4.34284f, 19.314f, 8.66824f, 
1.74089f, 23.3085f, -2.6603f, 
-1.9511f, 13.4446f, -6.87461f, 
1.20387f, 15.8011f, 0.113696f, 
-1.41409f, 20.952f, -9.64861f, 
-1.2832f, 22.3892f, 0.225125f, 
4.13564f, 21.5776f, -9.69995f, 
3.88197f, 17.1776f, -3.00366f, 
-1.02952f, 26.7892f, -6.47117f, 
2.14999f, 21.871f, -1.09582f, 
11.7344f, 15.8219f, -1.71359f, 
3.96051f, 14.2835f, -2.98511f, 
9.92392f, 23.4094f, 0.175701f, 
1.13895f, 20.0822f, -4.98194f, 
9.73265f, 22.5809f, 1.99331f, 
5.08305f, 16.1528f, 0.795427f, 
5.78855f, 26.5103f, -3.78406f, 
5.5299f, 17.7254f, -1.52833f, 
1.81021f, 9.51272f, -8.52194f, 
-1.40514f, 13.6996f, -2.42042f, 
8.74525f, 13.5385f, -7.62986f, 
5.465f, 13.6509f, -2.53152f, 
-1.83738f, 18.8104f, -9.60629f, 
-1.25348f, 18.0101f, -1.60521f, 
4.88111f, 14.4512f, -10.5326f, 
0.549709f, 19.6874f, -2.34803f, 
7.81124f, 16.2148f, 5.77277f, 
3.57959f, 12.5492f, -0.0603157f, 
4.78135f, 23.353f, 3.48505f, 
3.40065f, 18.6108f, 1.90291f, 
8.81275f, 11.7351f, -5.42227f, 
1.19035f, 14.2142f, -4.49214f, 
11.023f, 16.1317f, 0.972784f, 
-0.364962f, 15.3663f, -6.43645f, 
-4.89375f, 21.5325f, 2.00476f, 
1.77698f, 17.1015f, 1.13284f, 
-7.0357f, 19.7973f, -5.56454f, 
-0.504223f, 17.3836f, -6.01719f, 
3.73972f, 22.2239f, 3.41039f, 
1.89646f, 14.6821f, 1.2007f, 
1.33903f, 24.9254f, -3.8075f, 
1.8334f, 20.0715f, -0.953067f, 
8.21226f, 10.8231f, -2.65806f, 
0.628747f, 12.8829f, -4.33501f, 
9.41692f, 18.0117f, 0.723889f, 
4.21201f, 16.3411f, -4.29793f, 
-6.24605f, 12.342f, -6.53349f, 
-2.4844f, 15.1262f, 0.045193f, 
0.45036f, 13.5569f, -10.8766f, 
5.70345f, 18.7364f, -0.645918f, 
-0.973663f, 20.3311f, -9.69776f, 
-1.9981f, 17.2265f, -2.35993f, 
6.72789f, 21.8409f, -7.98375f, 
-1.58895f, 19.9338f, -0.129513f, 
7.57963f, 15.4975f, 4.8756f, 
5.21878f, 16.5656f, -2.71933f, 
0.771896f, 18.8657f, 7.46542f, 
0.829915f, 15.4107f, -5.34577f, 
7.79355f, 22.2074f, 0.632833f, 
4.10154f, 15.163f, 2.03329f, 
4.52192f, 22.4551f, -6.74623f, 
4.24218f, 13.6288f, -4.41917f, 
-1.46681f, 23.3878f, -2.59902f, 
-0.198202f, 16.6169f, 1.65747f, 
2.97357f, 20.3997f, -8.67565f, 
-1.7395f, 17.5723f, -1.89181f, 
2.84117f, 17.9926f, 8.54843f, 
5.56533f, 16.0948f, 1.19613f, 
-4.46367f, 19.4701f, 5.46049f, 
0.575884f, 19.1253f, -2.78029f, 
0.81567f, 16.6365f, 8.42039f, 
2.75539f, 12.6621f, 1.6163f, 
-1.36383f, 23.0997f, 4.0238f, 
-4.17375f, 22.0275f, 5.02763f, 
5.37849f, 15.8978f, 5.07153f, 
0.775639f, 19.1921f, -0.618097f, 
0.429103f, 18.7333f, 10.7173f, 
-4.30464f, 23.7068f, 4.52146f, 
-0.624145f, 13.2178f, 6.72883f, 
0.953866f, 18.7121f, 1.11267f, 
-5.88265f, 18.2125f, 10.1376f, 
-2.21207f, 23.9843f, 1.37913f, 
7.03782f, 19.2497f, -3.22416f, 
0.48524f, 16.4649f, 0.503078f, 
4.3405f, 26.769f, -2.34811f, 
-0.473277f, 21.8861f, -3.0512f, 
-8.85047f, 22.6898f, 4.55259f, 
-1.3123f, 19.9551f, 4.68753f, 
-8.01145f, 24.6207f, -3.18614f, 
-5.4169f, 24.622f, -0.614328f, 
4.31947f, 24.3317f, 5.16243f, 
-0.548853f, 18.8215f, 1.99004f, 
-0.548582f, 30.1321f, 2.55806f, 
-4.12251f, 20.3507f, -2.47098f, 
-8.20708f, 22.6451f, 7.86211f, 
-0.900398f, 21.3696f, 4.80503f, 
-11.4292f, 21.6263f, 0.586104f, 
1.85479f, 23.2158f, 0.510878f, 
-6.55664f, 20.4362f, -6.56508f, 
-4.94747f, 19.0229f, 1.16063f, 
0.24562f, 24.6292f, -7.21484f, 
1.0235f, 21.7584f, -1.95128f, 
-10.2752f, 21.1817f, -1.12086f, 
-4.14696f, 19.909f, 3.89575f, 
-5.10474f, 23.031f, -6.96789f, 
-0.00611901f, 24.4088f, -0.593006f, 
-10.494f, 22.5431f, 3.27111f, 
-3.33572f, 19.1378f, 4.44036f, 
-7.16444f, 27.8141f, -1.76225f, 
-2.46905f, 24.2484f, 5.09809f, 
5.49467f, 24.1709f, -2.96054f, 
-0.798511f, 19.5475f, -1.17053f, 
3.82413f, 28.8718f, 3.30809f, 
1.52849f, 21.6825f, -0.311634f, 
-9.39347f, 24.1086f, 1.691f, 
-4.38296f, 18.2232f, 3.89332f, 
-3.48202f, 27.5678f, -2.51395f, 
-4.65021f, 22.8362f, 2.78074f, 
3.90162f, 18.4797f, 8.84331f, 
1.669f, 18.1664f, 1.13938f, 
-2.4176f, 23.1495f, 10.4847f, 
1.34298f, 23.2002f, 4.19215f, 
-8.5228f, 27.5881f, 0.771285f, 
-5.04123f, 20.394f, 0.253608f, 
-2.13859f, 30.3943f, 4.70983f, 
-3.17333f, 22.6948f, 6.25071f, 
6.11017f, 26.6163f, 1.0954f, 
-0.136518f, 22.1354f, -1.13401f, 
3.07335f, 27.1756f, 8.48011f, 
-8.88181f, 14.6494f, 0.944662f, 
0.533861f, 9.56488f, 4.88362f, 
-2.0003f, 12.0494f, -2.3563f, 
-6.34765f, 12.1649f, 8.18458f, 
-6.48981f, 11.8101f, 3.08634f, 
0.220415f, 20.2902f, -0.46062f, 
-5.17348f, 15.4553f, -3.96632f, 
-1.09591f, 16.645f, 6.59204f, 
-8.89919f, 9.38018f, -3.24796f, 
-7.42459f, 20.2311f, -6.27618f, 
-3.30258f, 14.9653f, -1.82381f, 
-13.0212f, 14.646f, -7.70034f, 
-6.52591f, 10.1595f, -6.14702f, 
-11.8507f, 9.42535f, 3.84805f, 
-6.12631f, 14.1529f, 0.802045f, 
-12.2503f, 5.4319f, -3.10102f, 
-6.67662f, 14.4658f, 2.7429f, 
-0.917573f, 15.4466f, -7.16067f, 
-1.91351f, 9.55338f, -1.64863f, 
-5.68068f, 20.359f, -2.76915f, 
-7.50209f, 12.2828f, 1.57427f, 
1.79576f, 19.0987f, 0.575444f, 
0.288539f, 11.1513f, -0.656979f, 
-5.99487f, 20.2302f, 2.80669f, 
-9.52829f, 14.0809f, -3.80997f, 
0.55112f, 18.6014f, -6.40399f, 
-2.1228f, 13.5569f, -0.766454f, 
-6.85438f, 19.1255f, -9.4475f, 
-5.80787f, 16.792f, -6.19344f, 
-14.7386f, 12.7117f, -0.545284f, 
-6.79828f, 11.8146f, 0.00327015f, 
-13.7482f, 17.6891f, -6.74199f, 
-5.23362f, 16.113f, 2.64469f, 
-11.5421f, 10.4655f, -5.0546f, 
-3.88034f, 10.0074f, -2.49094f, 
-12.8954f, 16.5712f, 0.0810298f, 
-7.93754f, 10.6651f, 0.412442f, 
-3.80861f, 18.4057f, 7.71506f, 
-1.868f, 15.9835f, 0.264319f, 
-9.87816f, 13.0873f, 7.86318f, 
-5.35648f, 15.5179f, 0.575995f, 
-8.50228f, 5.71785f, -4.6156f, 
-2.07779f, 8.09519f, -0.197579f, 
-11.781f, 13.1406f, -3.84203f, 
-8.44266f, 14.9158f, 1.0644f, 
2.65812f, 17.4163f, 0.985214f, 
-1.72065f, 10.9068f, -0.802641f, 
-4.06389f, 21.4252f, 2.85225f, 
-2.27627f, 14.9569f, -4.62583f, 
-6.64373f, 4.42733f, -3.06024f, 
-4.01422f, 10.3544f, 1.85453f, 
-4.90579f, 9.02988f, -9.5406f, 
-5.78697f, 15.3962f, -5.69465f, 
-8.96756f, 10.542f, 4.08703f, 
-1.91735f, 12.2818f, 0.630454f, 
-12.8372f, 13.6564f, -2.23808f, 
1.43985f, 22.9637f, 0.806995f, 
11.3995f, 18.2514f, -1.89131f, 
3.71722f, 16.0343f, -2.53023f, 
9.1221f, 25.1808f, 1.44592f, 
-0.783679f, 21.7307f, -1.80266f, 
4.28807f, 19.854f, 8.1567f, 
6.15381f, 18.4413f, 0.492482f, 
-2.64941f, 23.1434f, 5.86156f, 
2.23695f, 24.3639f, -2.91226f, 
10.8268f, 18.0556f, 0.920973f, 
3.40227f, 16.5386f, -1.66977f, 
9.66148f, 25.8809f, -0.321518f, 
5.52007f, 17.8086f, -3.29385f, 
-4.335f, 20.8485f, -8.01529f, 
-0.934845f, 21.8786f, -0.824626f, 
2.11991f, 16.7785f, -10.4845f, 
3.20989f, 22.838f, -0.865307f, 
-0.0929359f, 16.1872f, 7.74295f, 
1.98549f, 14.9491f, 0.0768194f, 
1.13147f, 24.0761f, 6.80083f, 
5.05927f, 22.5887f, -0.218378f, 
-0.484762f, 16.8754f, -8.31395f, 
0.573439f, 15.933f, -0.411384f, 
4.00107f, 23.5311f, -8.12094f, 
2.52973f, 21.4359f, 2.46426f, 
9.97011f, 14.6893f, -2.83156f, 
2.33582f, 16.824f, -4.10489f, 
10.164f, 19.3011f, 3.73759f, 
4.98634f, 21.1598f, 1.94574f, 
3.96184f, 21.5547f, -9.3486f, 
0.254688f, 17.5723f, -3.45104f, 
8.6935f, 25.1422f, -3.95183f, 
6.75804f, 20.554f, -1.44181f, 
-3.12752f, 25.566f, 0.965458f, 
-0.377661f, 18.0364f, 1.21586f, 
4.00819f, 28.0836f, -1.69221f, 
2.67728f, 21.6207f, 1.94552f, 
10.3388f, 15.4208f, -3.72829f, 
2.30618f, 15.7384f, -3.52497f, 
10.7099f, 21.3031f, 1.7422f, 
5.42389f, 22.967f, -2.97056f, 
4.36751f, 20.0347f, 7.92293f, 
2.0882f, 16.8244f, 0.945121f, 
7.7032f, 26.1773f, 4.00725f, 
5.20782f, 22.48f, -2.81561f, 
-1.18369f, 20.9428f, 6.43036f, 
1.12525f, 16.3161f, 0.297328f, 
2.89888f, 27.1067f, 3.31743f, 
4.61894f, 23.0944f, -1.1523f, 
8.83805f, 12.6785f, -2.60322f, 
1.93787f, 16.3051f, -4.45631f, 
11.5191f, 19.4677f, 0.700793f, 
3.94546f, 23.7828f, -4.26757f, 
10.4913f, 16.324f, 1.18699f, 
3.07153f, 16.2085f, -1.82141f, 
11.3653f, 23.8983f, -1.25917f, 
-5.50576f, 18.7843f, 2.19468f, 
5.15741f, 19.9263f, -1.46699f, 
-1.19739f, 15.6273f, -3.77853f, 
0.849036f, 23.0832f, 4.50621f, 
-4.23225f, 20.8297f, 0.649211f, 
-9.535f, 13.3412f, -6.00089f, 
-2.46303f, 13.5679f, -2.23979f, 
-11.3042f, 20.603f, -3.11189f, 
-6.4299f, 12.2976f, -1.48839f, 
-0.363638f, 18.1525f, -9.26878f, 
1.42358f, 12.7754f, -3.46364f, 
-8.21712f, 17.6747f, -7.29353f, 
-1.78562f, 10.6116f, -5.9816f, 
-10.8561f, 15.8938f, -1.3535f, 
-3.23085f, 14.459f, 1.01172f, 
-9.41092f, 12.0464f, -8.34681f, 
-2.2599f, 18.2291f, -3.14539f, 
-0.760493f, 9.02206f, -9.76058f, 
-1.93559f, 10.2529f, -1.85531f, 
-1.0848f, 16.9982f, -11.0507f, 
-4.587f, 13.6442f, -6.07633f, 
-6.0912f, 15.6907f, 5.00383f, 
-0.0945833f, 16.8362f, -0.22485f, 
-10.5836f, 12.4987f, -0.847644f, 
-1.19519f, 19.2662f, -5.68042f, 
-10.6192f, 16.9561f, 0.207809f, 
-3.05473f, 14.2775f, 0.324959f, 
-8.75967f, 21.9449f, -5.79757f, 
-3.34477f, 19.3767f, -4.26824f, 
5.97953f, 15.1794f, 0.728984f, 
-1.55594f, 12.5726f, -0.360482f, 
4.1907f, 21.9835f, -3.17877f, 
-1.48369f, 18.9604f, -2.17069f, 
-6.30458f, 12.4288f, -10.1793f, 
-2.74804f, 11.0481f, -3.07542f, 
-5.04023f, 20.341f, -9.27461f, 
-0.571852f, 18.6519f, -3.72657f, 
-4.84675f, 9.7464f, -9.41033f, 
-3.75355f, 11.5501f, -1.63245f, 
-1.66505f, 16.8482f, -11.5044f, 
1.06087f, 17.0254f, -0.854576f, 
-1.84614f, 15.3736f, -11.6921f, 
-5.85182f, 16.9214f, -4.91903f, 
5.06654f, 15.4777f, -7.62767f, 
-3.27541f, 20.0417f, -6.12001f, 
3.60243f, 20.9929f, 2.83047f, 
-1.07198f, 15.2013f, -0.130388f, 
1.399f, 25.8333f, -3.15915f, 
-6.63694f, 15.3638f, -4.45087f, 
-6.88561f, 10.2413f, 5.74688f, 
-1.08342f, 13.2532f, 1.01281f, 
-12.4391f, 12.3519f, 0.283192f, 
-8.23109f, 12.3498f, -0.960038f, 
-5.91919f, 23.3869f, -2.35545f, 
-1.71718f, 16.5723f, -3.03232f, 
-12.4331f, 19.1645f, -0.283174f, 
0.779698f, 13.3932f, 4.8688f, 
-7.55014f, 8.3926f, 10.9874f, 
-0.767351f, 5.81722f, 7.34377f, 
-6.00309f, 15.9686f, 8.51244f, 
-3.30456f, 10.0107f, 8.01581f, 
7.97732f, 9.51006f, 10.3023f, 
3.43859f, 9.00497f, 3.55508f, 
1.23417f, 10.5158f, 14.763f, 
3.20644f, 16.2397f, 6.57406f, 
-5.64172f, 18.915f, 0.00109625f, 
-3.73035f, 12.6875f, 4.67979f, 
1.29507f, 22.4672f, 1.89537f, 
-0.154768f, 17.0171f, 8.713f, 
-2.92956f, 17.8032f, -2.25676f, 
-0.369886f, 11.9046f, 2.53704f, 
-2.71444f, 22.9158f, 3.9192f, 
2.71449f, 11.428f, 9.98658f, 
-0.0229086f, 21.2796f, 4.89414f, 
-0.600812f, 13.4713f, 2.91023f, 
3.29239f, 19.2364f, 11.9705f, 
1.57408f, 16.1339f, 8.38661f, 
-3.386f, 6.2568f, 11.2308f, 
0.63364f, 8.9749f, 4.78263f, 
-2.44556f, 13.4158f, 14.8348f, 
-0.811313f, 9.82581f, 9.20981f, 
7.88116f, 15.7904f, 4.33626f, 
1.33255f, 11.7186f, 1.51144f, 
5.7373f, 13.8976f, 12.0346f, 
-2.15138f, 14.8085f, 6.41178f, 
-0.856554f, 6.94346f, 14.5874f, 
2.52076f, 8.29522f, 7.37946f, 
-5.52869f, 13.4567f, 13.6197f, 
-3.93862f, 10.1553f, 7.07435f, 
2.71084f, 18.0442f, 1.84654f, 
1.47163f, 10.0107f, 0.942633f, 
-2.69941f, 18.1888f, 7.97826f, 
-3.88441f, 7.65716f, 4.77147f, 
0.481696f, 17.9708f, 7.93662f, 
2.61759f, 12.1658f, 2.50831f, 
-6.02031f, 13.4621f, 10.1998f, 
1.62228f, 17.4913f, 5.79575f, 
8.62917f, 8.83778f, 8.3081f, 
1.67823f, 9.56555f, 4.27074f, 
8.57323f, 16.7635f, 9.83311f, 
2.19172f, 17.0195f, 2.79191f, 
1.13632f, 15.0236f, 13.9662f, 
1.24243f, 10.4327f, 7.34098f, 
2.08561f, 21.6104f, 9.41715f, 
4.18716f, 10.475f, 6.87653f, 
-5.39226f, 15.9293f, 3.33853f, 
-2.53958f, 8.27787f, 2.7608f, 
1.33448f, 18.1265f, 7.45426f, 
};
    /**
     * Four u, v pairs, one per quad corner slot; pair n starts at offset n*2. The constructor
     * flips v, so in use the pairs become (0, 1), (-1, 0), (-1, 1) and (0, 0).
     */
    private static final float crownTexCoords[] = new float[]{0f, 0f, -1f, 1f, -1f, 0f, 0f, 1f};
    /**
     * Six entries per quad q, forming triangles (4q, 4q+1, 4q+2) and (4q, 4q+3, 4q+1), for 666
     * entries and 222 triangles over points 0 to 443. The two triangles run along their shared
     * edge 4q to 4q+1 in opposite directions, so both wind the same way around the quad and their
     * flat normals agree in sense.
     */
    private static final int crownIndices[] = new int[]{0, 1, 2, 0, 3, 1, //indices 0 to 5
4, 5, 6, 4, 7, 5, //indices 6 to 11
8, 9, 10, 8, 11, 9, //indices 12 to 17
12, 13, 14, 12, 15, 13, //indices 18 to 23
16, 17, 18, 16, 19, 17, //indices 24 to 29
20, 21, 22, 20, 23, 21, //indices 30 to 35
24, 25, 26, 24, 27, 25, //indices 36 to 41
28, 29, 30, 28, 31, 29, //indices 42 to 47
32, 33, 34, 32, 35, 33, //indices 48 to 53
36, 37, 38, 36, 39, 37, //indices 54 to 59
40, 41, 42, 40, 43, 41, //indices 60 to 65
44, 45, 46, 44, 47, 45, //indices 66 to 71
48, 49, 50, 48, 51, 49, //indices 72 to 77
52, 53, 54, 52, 55, 53, //indices 78 to 83
56, 57, 58, 56, 59, 57, //indices 84 to 89
60, 61, 62, 60, 63, 61, //indices 90 to 95
64, 65, 66, 64, 67, 65, //indices 96 to 101
68, 69, 70, 68, 71, 69, //indices 102 to 107
72, 73, 74, 72, 75, 73, //indices 108 to 113
76, 77, 78, 76, 79, 77, //indices 114 to 119
80, 81, 82, 80, 83, 81, //indices 120 to 125
84, 85, 86, 84, 87, 85, //indices 126 to 131
88, 89, 90, 88, 91, 89, //indices 132 to 137
92, 93, 94, 92, 95, 93, //indices 138 to 143
96, 97, 98, 96, 99, 97, //indices 144 to 149
100, 101, 102, 100, 103, 101, //indices 150 to 155
104, 105, 106, 104, 107, 105, //indices 156 to 161
108, 109, 110, 108, 111, 109, //indices 162 to 167
112, 113, 114, 112, 115, 113, //indices 168 to 173
116, 117, 118, 116, 119, 117, //indices 174 to 179
120, 121, 122, 120, 123, 121, //indices 180 to 185
124, 125, 126, 124, 127, 125, //indices 186 to 191
128, 129, 130, 128, 131, 129, //indices 192 to 197
132, 133, 134, 132, 135, 133, //indices 198 to 203
136, 137, 138, 136, 139, 137, //indices 204 to 209
140, 141, 142, 140, 143, 141, //indices 210 to 215
144, 145, 146, 144, 147, 145, //indices 216 to 221
148, 149, 150, 148, 151, 149, //indices 222 to 227
152, 153, 154, 152, 155, 153, //indices 228 to 233
156, 157, 158, 156, 159, 157, //indices 234 to 239
160, 161, 162, 160, 163, 161, //indices 240 to 245
164, 165, 166, 164, 167, 165, //indices 246 to 251
168, 169, 170, 168, 171, 169, //indices 252 to 257
172, 173, 174, 172, 175, 173, //indices 258 to 263
176, 177, 178, 176, 179, 177, //indices 264 to 269
180, 181, 182, 180, 183, 181, //indices 270 to 275
184, 185, 186, 184, 187, 185, //indices 276 to 281
188, 189, 190, 188, 191, 189, //indices 282 to 287
192, 193, 194, 192, 195, 193, //indices 288 to 293
196, 197, 198, 196, 199, 197, //indices 294 to 299
200, 201, 202, 200, 203, 201, //indices 300 to 305
204, 205, 206, 204, 207, 205, //indices 306 to 311
208, 209, 210, 208, 211, 209, //indices 312 to 317
212, 213, 214, 212, 215, 213, //indices 318 to 323
216, 217, 218, 216, 219, 217, //indices 324 to 329
220, 221, 222, 220, 223, 221, //indices 330 to 335
224, 225, 226, 224, 227, 225, //indices 336 to 341
228, 229, 230, 228, 231, 229, //indices 342 to 347
232, 233, 234, 232, 235, 233, //indices 348 to 353
236, 237, 238, 236, 239, 237, //indices 354 to 359
240, 241, 242, 240, 243, 241, //indices 360 to 365
244, 245, 246, 244, 247, 245, //indices 366 to 371
248, 249, 250, 248, 251, 249, //indices 372 to 377
252, 253, 254, 252, 255, 253, //indices 378 to 383
256, 257, 258, 256, 259, 257, //indices 384 to 389
260, 261, 262, 260, 263, 261, //indices 390 to 395
264, 265, 266, 264, 267, 265, //indices 396 to 401
268, 269, 270, 268, 271, 269, //indices 402 to 407
272, 273, 274, 272, 275, 273, //indices 408 to 413
276, 277, 278, 276, 279, 277, //indices 414 to 419
280, 281, 282, 280, 283, 281, //indices 420 to 425
284, 285, 286, 284, 287, 285, //indices 426 to 431
288, 289, 290, 288, 291, 289, //indices 432 to 437
292, 293, 294, 292, 295, 293, //indices 438 to 443
296, 297, 298, 296, 299, 297, //indices 444 to 449
300, 301, 302, 300, 303, 301, //indices 450 to 455
304, 305, 306, 304, 307, 305, //indices 456 to 461
308, 309, 310, 308, 311, 309, //indices 462 to 467
312, 313, 314, 312, 315, 313, //indices 468 to 473
316, 317, 318, 316, 319, 317, //indices 474 to 479
320, 321, 322, 320, 323, 321, //indices 480 to 485
324, 325, 326, 324, 327, 325, //indices 486 to 491
328, 329, 330, 328, 331, 329, //indices 492 to 497
332, 333, 334, 332, 335, 333, //indices 498 to 503
336, 337, 338, 336, 339, 337, //indices 504 to 509
340, 341, 342, 340, 343, 341, //indices 510 to 515
344, 345, 346, 344, 347, 345, //indices 516 to 521
348, 349, 350, 348, 351, 349, //indices 522 to 527
352, 353, 354, 352, 355, 353, //indices 528 to 533
356, 357, 358, 356, 359, 357, //indices 534 to 539
360, 361, 362, 360, 363, 361, //indices 540 to 545
364, 365, 366, 364, 367, 365, //indices 546 to 551
368, 369, 370, 368, 371, 369, //indices 552 to 557
372, 373, 374, 372, 375, 373, //indices 558 to 563
376, 377, 378, 376, 379, 377, //indices 564 to 569
380, 381, 382, 380, 383, 381, //indices 570 to 575
384, 385, 386, 384, 387, 385, //indices 576 to 581
388, 389, 390, 388, 391, 389, //indices 582 to 587
392, 393, 394, 392, 395, 393, //indices 588 to 593
396, 397, 398, 396, 399, 397, //indices 594 to 599
400, 401, 402, 400, 403, 401, //indices 600 to 605
404, 405, 406, 404, 407, 405, //indices 606 to 611
408, 409, 410, 408, 411, 409, //indices 612 to 617
412, 413, 414, 412, 415, 413, //indices 618 to 623
416, 417, 418, 416, 419, 417, //indices 624 to 629
420, 421, 422, 420, 423, 421, //indices 630 to 635
424, 425, 426, 424, 427, 425, //indices 636 to 641
428, 429, 430, 428, 431, 429, //indices 642 to 647
432, 433, 434, 432, 435, 433, //indices 648 to 653
436, 437, 438, 436, 439, 437, //indices 654 to 659
440, 441, 442, 440, 443, 441};//indices 660 to 665
    /**
     * Repeats the corner pattern of crownIndices quad by quad, so corner 4q+n always gets texture
     * pair n. It must keep the same length as crownIndices, because the crown loop reads both
     * arrays at the same offset i*3+k.
     */
    private static final int crownTexCoordIndices[] = new int[]{0, 1, 2, 0, 3, 1, //indices 0 to 5
0, 1, 2, 0, 3, 1, //indices 6 to 11
0, 1, 2, 0, 3, 1, //indices 12 to 17
0, 1, 2, 0, 3, 1, //indices 18 to 23
0, 1, 2, 0, 3, 1, //indices 24 to 29
0, 1, 2, 0, 3, 1, //indices 30 to 35
0, 1, 2, 0, 3, 1, //indices 36 to 41
0, 1, 2, 0, 3, 1, //indices 42 to 47
0, 1, 2, 0, 3, 1, //indices 48 to 53
0, 1, 2, 0, 3, 1, //indices 54 to 59
0, 1, 2, 0, 3, 1, //indices 60 to 65
0, 1, 2, 0, 3, 1, //indices 66 to 71
0, 1, 2, 0, 3, 1, //indices 72 to 77
0, 1, 2, 0, 3, 1, //indices 78 to 83
0, 1, 2, 0, 3, 1, //indices 84 to 89
0, 1, 2, 0, 3, 1, //indices 90 to 95
0, 1, 2, 0, 3, 1, //indices 96 to 101
0, 1, 2, 0, 3, 1, //indices 102 to 107
0, 1, 2, 0, 3, 1, //indices 108 to 113
0, 1, 2, 0, 3, 1, //indices 114 to 119
0, 1, 2, 0, 3, 1, //indices 120 to 125
0, 1, 2, 0, 3, 1, //indices 126 to 131
0, 1, 2, 0, 3, 1, //indices 132 to 137
0, 1, 2, 0, 3, 1, //indices 138 to 143
0, 1, 2, 0, 3, 1, //indices 144 to 149
0, 1, 2, 0, 3, 1, //indices 150 to 155
0, 1, 2, 0, 3, 1, //indices 156 to 161
0, 1, 2, 0, 3, 1, //indices 162 to 167
0, 1, 2, 0, 3, 1, //indices 168 to 173
0, 1, 2, 0, 3, 1, //indices 174 to 179
0, 1, 2, 0, 3, 1, //indices 180 to 185
0, 1, 2, 0, 3, 1, //indices 186 to 191
0, 1, 2, 0, 3, 1, //indices 192 to 197
0, 1, 2, 0, 3, 1, //indices 198 to 203
0, 1, 2, 0, 3, 1, //indices 204 to 209
0, 1, 2, 0, 3, 1, //indices 210 to 215
0, 1, 2, 0, 3, 1, //indices 216 to 221
0, 1, 2, 0, 3, 1, //indices 222 to 227
0, 1, 2, 0, 3, 1, //indices 228 to 233
0, 1, 2, 0, 3, 1, //indices 234 to 239
0, 1, 2, 0, 3, 1, //indices 240 to 245
0, 1, 2, 0, 3, 1, //indices 246 to 251
0, 1, 2, 0, 3, 1, //indices 252 to 257
0, 1, 2, 0, 3, 1, //indices 258 to 263
0, 1, 2, 0, 3, 1, //indices 264 to 269
0, 1, 2, 0, 3, 1, //indices 270 to 275
0, 1, 2, 0, 3, 1, //indices 276 to 281
0, 1, 2, 0, 3, 1, //indices 282 to 287
0, 1, 2, 0, 3, 1, //indices 288 to 293
0, 1, 2, 0, 3, 1, //indices 294 to 299
0, 1, 2, 0, 3, 1, //indices 300 to 305
0, 1, 2, 0, 3, 1, //indices 306 to 311
0, 1, 2, 0, 3, 1, //indices 312 to 317
0, 1, 2, 0, 3, 1, //indices 318 to 323
0, 1, 2, 0, 3, 1, //indices 324 to 329
0, 1, 2, 0, 3, 1, //indices 330 to 335
0, 1, 2, 0, 3, 1, //indices 336 to 341
0, 1, 2, 0, 3, 1, //indices 342 to 347
0, 1, 2, 0, 3, 1, //indices 348 to 353
0, 1, 2, 0, 3, 1, //indices 354 to 359
0, 1, 2, 0, 3, 1, //indices 360 to 365
0, 1, 2, 0, 3, 1, //indices 366 to 371
0, 1, 2, 0, 3, 1, //indices 372 to 377
0, 1, 2, 0, 3, 1, //indices 378 to 383
0, 1, 2, 0, 3, 1, //indices 384 to 389
0, 1, 2, 0, 3, 1, //indices 390 to 395
0, 1, 2, 0, 3, 1, //indices 396 to 401
0, 1, 2, 0, 3, 1, //indices 402 to 407
0, 1, 2, 0, 3, 1, //indices 408 to 413
0, 1, 2, 0, 3, 1, //indices 414 to 419
0, 1, 2, 0, 3, 1, //indices 420 to 425
0, 1, 2, 0, 3, 1, //indices 426 to 431
0, 1, 2, 0, 3, 1, //indices 432 to 437
0, 1, 2, 0, 3, 1, //indices 438 to 443
0, 1, 2, 0, 3, 1, //indices 444 to 449
0, 1, 2, 0, 3, 1, //indices 450 to 455
0, 1, 2, 0, 3, 1, //indices 456 to 461
0, 1, 2, 0, 3, 1, //indices 462 to 467
0, 1, 2, 0, 3, 1, //indices 468 to 473
0, 1, 2, 0, 3, 1, //indices 474 to 479
0, 1, 2, 0, 3, 1, //indices 480 to 485
0, 1, 2, 0, 3, 1, //indices 486 to 491
0, 1, 2, 0, 3, 1, //indices 492 to 497
0, 1, 2, 0, 3, 1, //indices 498 to 503
0, 1, 2, 0, 3, 1, //indices 504 to 509
0, 1, 2, 0, 3, 1, //indices 510 to 515
0, 1, 2, 0, 3, 1, //indices 516 to 521
0, 1, 2, 0, 3, 1, //indices 522 to 527
0, 1, 2, 0, 3, 1, //indices 528 to 533
0, 1, 2, 0, 3, 1, //indices 534 to 539
0, 1, 2, 0, 3, 1, //indices 540 to 545
0, 1, 2, 0, 3, 1, //indices 546 to 551
0, 1, 2, 0, 3, 1, //indices 552 to 557
0, 1, 2, 0, 3, 1, //indices 558 to 563
0, 1, 2, 0, 3, 1, //indices 564 to 569
0, 1, 2, 0, 3, 1, //indices 570 to 575
0, 1, 2, 0, 3, 1, //indices 576 to 581
0, 1, 2, 0, 3, 1, //indices 582 to 587
0, 1, 2, 0, 3, 1, //indices 588 to 593
0, 1, 2, 0, 3, 1, //indices 594 to 599
0, 1, 2, 0, 3, 1, //indices 600 to 605
0, 1, 2, 0, 3, 1, //indices 606 to 611
0, 1, 2, 0, 3, 1, //indices 612 to 617
0, 1, 2, 0, 3, 1, //indices 618 to 623
0, 1, 2, 0, 3, 1, //indices 624 to 629
0, 1, 2, 0, 3, 1, //indices 630 to 635
0, 1, 2, 0, 3, 1, //indices 636 to 641
0, 1, 2, 0, 3, 1, //indices 642 to 647
0, 1, 2, 0, 3, 1, //indices 648 to 653
0, 1, 2, 0, 3, 1, //indices 654 to 659
0, 1, 2, 0, 3, 1};//indices 660 to 665
    /**
     * Nineteen x, y, z triples. Points 0 to 11 alternate between a ring near y 0 (even numbers)
     * and a ring near y 6.6 (odd numbers). Points 12 to 17 form a narrower ring near y 13.4, and
     * point 18 is a single tip near y 19.8.
     */
    private static final float trunkPoints[] = new float[]{
0.526363f, 0.0146548f, -0.884498f, 
0.444188f, 6.59309f, 0.375191f, 
0.834282f, 0.00720997f, 0.0110725f, 
0.274498f, 6.63396f, -0.170395f, 
-0.5399f, 0.00618396f, -0.964275f, 
-0.368648f, 6.63174f, -0.238549f, 
-0.7217f, -0.00623702f, -0.00957826f, 
-0.496105f, 6.58529f, 0.333457f, 
-0.480913f, -0.0133894f, 0.808123f, 
-0.365568f, 6.54775f, 0.830845f, 
0.515274f, -0.00590191f, 0.920294f, 
0.234618f, 6.54803f, 0.917204f, 
0.0845205f, 13.3831f, 0.636774f, 
0.0221876f, 13.3818f, 0.402407f, 
-0.248716f, 13.3796f, 0.362633f, 
-0.31255f, 13.38f, 0.603196f, 
-0.265946f, 13.3811f, 0.816452f, 
-0.0135322f, 13.3832f, 0.863226f, 
-0.187995f, 19.7701f, 0.747903f};
    /**
     * Forty triangles over the trunk points. Entries 0 to 35 join the bottom ring to the middle
     * ring, and later rows join the middle ring to the upper ring and the upper ring to tip point
     * 18.
     */
    private static final int trunkIndices[] = new int[]{0, 1, 2, 0, 3, 1, //indices 0 to 5
4, 3, 0, 4, 5, 3, //indices 6 to 11
6, 5, 4, 6, 7, 5, //indices 12 to 17
8, 7, 6, 8, 9, 7, //indices 18 to 23
10, 9, 8, 10, 11, 9, //indices 24 to 29
2, 11, 10, 2, 1, 11, //indices 30 to 35
1, 1, 2, 1, 12, 1, //indices 36 to 41
3, 12, 1, 3, 13, 12, //indices 42 to 47
5, 13, 3, 5, 14, 13, //indices 48 to 53
7, 14, 5, 7, 15, 14, //indices 54 to 59
9, 15, 7, 9, 16, 15, //indices 60 to 65
11, 16, 9, 11, 17, 16, //indices 66 to 71
1, 17, 11, 1, 12, 17, //indices 72 to 77
12, 12, 1, 12, 18, 12, //indices 78 to 83
13, 18, 12, 13, 18, 18, //indices 84 to 89
14, 18, 13, 14, 18, 18, //indices 90 to 95
15, 18, 14, 15, 18, 18, //indices 96 to 101
16, 18, 15, 16, 18, 18, //indices 102 to 107
17, 18, 16, 17, 18, 18, //indices 108 to 113
12, 18, 17, 12, 18, 18};//indices 114 to 119

	/**
	 * An instance value carried only through getSize and setSize; it starts at 0 because the
	 * constructor never assigns it.
	 */
	float size;
	
	/**
	 * decimate is the triangle step: 1 keeps every triangle, 2 keeps every second, and so on; it
	 * is expected to be at least 1. Everything the superclass needs is set before this returns.
	 */
	public Tree5Geometry_8_7_2(int decimate ) {
		// The vertex count is written inline because the superclass call must be the first
		// statement. For each part it takes the index count divided by decimate, rounds it down
		// and trims it to a multiple of 3. For decimate 4 the crown gives 666/4 = 166.5, then 166,
		// minus 166 % 3 = 1, so 165; the trunk gives 120/4 = 30, which stays 30; the total is 195.
		super(
	    		  ((int)(((float)crownIndices.length/decimate)) - ((int)(((float)crownIndices.length/decimate)))%3) 
	    		  + ((int)(((float)trunkIndices.length/decimate)) - ((int)(((float)trunkIndices.length/decimate)))%3) 
	    		  , 7 );		
		
		// These repeat the expressions in the superclass call and must stay identical to them,
		// because vertexCount caps how many vertices the loops below may collect.
		int crownVertexCount = (int)(((float)crownIndices.length/decimate)) - ((int)(((float)crownIndices.length/decimate)))%3;
		int trunkVertexCount = (int)(((float)trunkIndices.length/decimate)) - ((int)(((float)trunkIndices.length/decimate)))%3;
		// The sum of two multiples of 3, so the cap always falls on a triangle boundary.
		int vertexCount = crownVertexCount + trunkVertexCount;
		// ==== setup structures to create geometry
		ArrayList<Point2f>textureCoordinatesTemp = new ArrayList<Point2f>();
		// Applied to every crown and trunk point before any other step. A factXZ of 1 leaves width
		// unchanged, and factY stretches height by about a third; for example, the trunk tip at y
		// 19.7701 ends near 26.35.
		float factXZ = 1f;
		float factY = 1.333f;
		ArrayList<Point3f> coordinatesTemp = new ArrayList<Point3f>();
        int i, j;
		// 666 indices give 222 crown triangles; the crown loop counts in triangles and turns
		// triangle number i into index offset i*3.
		int numCrownTriangles = crownIndices.length / 3; 		
		// 120 indices give 40 trunk triangles.
		int numTrunkTriangles = trunkIndices.length / 3; 		
		// ============
		// ==== create crown/leaves geometry
		// triangles are enlarged around their center to compensate for decimation
		float overSize = (float)Math.sqrt(decimate);
		// A running count of vertices claimed so far. The crown and trunk loops share it, so the
		// trunk only gets whatever room the crown left below vertexCount.
		int numCoordinatesTemp = 0;
		// Visits triangles 0, decimate, 2*decimate and so on. With decimate 2 every visit lands on
		// the first triangle (4q, 4q+1, 4q+2) of a quad, 111 in all. With an odd step such as 3
		// the visits alternate between the first and second triangles of the quads they hit.
		for( i=0; i< numCrownTriangles; i = i + decimate ){
			// Always true for the current tables, since i stays below 222 and 3*221+2 = 665 is the
			// last valid index. It would only matter if the index table length were not a multiple
			// of 3.
			if( (i*3+2) < crownIndices.length ){
				Point3f p0,p1,p2;
				Point2f t0,t1,t2;
				// Each of the three corners is fetched the same way: read the point number, take
				// its three floats at offset index*3 and scale them, then take the texture pair
				// named at the same slot of crownTexCoordIndices.
				int index0 = crownIndices[i*3+0];
				float x0 = crownPoints[index0*3];
				float y0 = crownPoints[index0*3+1];
				float z0 = crownPoints[index0*3+2];
				p0 = new Point3f( x0*factXZ, y0*factY, z0*factXZ);
				
				int tindex0 = crownTexCoordIndices[i*3+0];  
				float tx0 = crownTexCoords[tindex0*2];  
				// The v component is flipped to 1 - v, so pair 0 (0, 0) becomes (0, 1) and pair 1
				// (-1, 1) becomes (-1, 0).
				float ty0 = 1f - crownTexCoords[tindex0*2+1];
				t0 = new Point2f( tx0, ty0);  
									
				int index1 = crownIndices[i*3+1];
				float x1 = crownPoints[index1*3];
				float y1 = crownPoints[index1*3+1];
				float z1 = crownPoints[index1*3+2];
				p1 = new Point3f( x1*factXZ, y1*factY, z1*factXZ);

				int tindex1 = crownTexCoordIndices[i*3+1];  
				float tx = crownTexCoords[tindex1*2];  
				float ty = 1f - crownTexCoords[tindex1*2+1];
				t1 = new Point2f( tx, ty);  
				
				int index2 = crownIndices[i*3+2];
				float x2 = crownPoints[index2*3];
				float y2 = crownPoints[index2*3+1];
				float z2 = crownPoints[index2*3+2];
				p2 = new Point3f( x2*factXZ, y2*factY, z2*factXZ);
				
				int tindex2 = crownTexCoordIndices[i*3+2];  
				float tx2 = crownTexCoords[tindex2*2];  
				float ty2 = 1f - crownTexCoords[tindex2*2+1];
				t2 = new Point2f( tx2, ty2);  
				
				// The centroid of the already scaled triangle; it stays fixed while the corners
				// are pushed away from it below.
				Point3f triCenter = new Point3f((p0.x+p1.x+p2.x)/3, (p0.y+p1.y+p2.y)/3, (p0.z+p1.z+p2.z)/3);
				float distanceToOuter = (0.5f*diameter) - (float)Math.sqrt((triCenter.x*triCenter.x)+(triCenter.z*triCenter.z));
				if(distanceToOuter<0f) distanceToOuter = 0f;
				float distanceToTop =  height - triCenter.y;
				if(distanceToTop<0f) distanceToTop = 0f;
				Math.min(distanceToOuter, distanceToTop);
				// Each corner moves away from the centroid by overSize = sqrt(decimate), which
				// multiplies the triangle's area by decimate. With decimate 4, overSize is 2, and
				// a corner at x 3 over a centroid at x 1 moves to 1 + (3 - 1) * 2 = 5. Keeping a
				// quarter of the triangles at four times their area leaves the total crown area
				// roughly where it was.
				p0.x =  triCenter.x + (p0.x-triCenter.x)*overSize;
				p0.y =  triCenter.y + (p0.y-triCenter.y)*overSize;
				p0.z =  triCenter.z + (p0.z-triCenter.z)*overSize;
				p1.x =  triCenter.x + (p1.x-triCenter.x)*overSize;
				p1.y =  triCenter.y + (p1.y-triCenter.y)*overSize;
				p1.z =  triCenter.z + (p1.z-triCenter.z)*overSize;
				p2.x =  triCenter.x + (p2.x-triCenter.x)*overSize;
				p2.y =  triCenter.y + (p2.y-triCenter.y)*overSize;
				p2.z =  triCenter.z + (p2.z-triCenter.z)*overSize;
				// The triangle is added only while numCoordinatesTemp + 3 stays strictly below
				// vertexCount. Its three points and three texture pairs are appended together so
				// the two lists stay aligned. With decimate 4 the loop visits 56 triangles, so the
				// crown takes 168 vertices, more than its share of 165, and that room is taken
				// from the trunk.
				if( (numCoordinatesTemp+3) < vertexCount) {
					coordinatesTemp.add( p0 );
					textureCoordinatesTemp.add( t0 );
					coordinatesTemp.add( p1 );
					textureCoordinatesTemp.add( t1 );
					coordinatesTemp.add( p2 );
					textureCoordinatesTemp.add( t2 );
					numCoordinatesTemp += 3;
				}
			}
		}
		// ====	
		// ==== create trunk geometry
		for( i=0; i< numTrunkTriangles; i = i + decimate ){
			// Always true for the current table, since i stays below 40 and 3*39+2 = 119 is the
			// last valid trunk index.
			if( (i*3+2) < trunkIndices.length ){
				// Trunk triangles are copied unchanged apart from the axis scaling, with no
				// centroid enlargement, one vertex at a time.
				for (j = 0; j < 3; j++) {
		            // The post-increment advances the counter even when the test fails, so once
		            // the cap is reached every later vertex is skipped. vertexCount and the crown
		            // total are both multiples of 3, so the cut falls between triangles. For
		            // decimate 4, counts 168 to 194 pass, which is 27 vertices or 9 triangles, and
		            // the tenth trunk triangle is dropped.
		            if( (numCoordinatesTemp++) < vertexCount) {
						// The same lookup as for the crown: the point number, then three floats at
						// offset index*3.
						int index = trunkIndices[i * 3 + j];
						float x = trunkPoints[index * 3];
						float y = trunkPoints[index * 3 + 1];
						float z = trunkPoints[index * 3 + 2];

						Point3f p0 = new Point3f(x * factXZ, y * factY, z * factXZ);
						coordinatesTemp.add(p0);
						// Every trunk vertex uses the single texture point (0.5, 1), so the whole
						// trunk samples one spot of the texture.
						textureCoordinatesTemp.add(new Point2f(0.5f, 1));
					}
				}
			}
		}
		// ====	
		double maxY = Double.NEGATIVE_INFINITY;
        double maxRadius = 0;

        for (Point3f c : coordinatesTemp) {
            if (c.y > maxY) maxY = c.y;

            double r = Math.sqrt(c.x*c.x + c.z*c.z);
            if (r > maxRadius) maxRadius = r;
        }
		float f= (float)(2 * maxRadius);
		// Vertices are in crown-then-trunk order, three consecutive entries per triangle; the
		// normal pass below depends on that grouping.
		Point3f coordinates[] = coordinatesTemp.toArray(new Point3f[0]);
		setCoordinates(coordinates);
		int length = coordinates.length;
        // ==== add texture coordinates
		Point2f textureCoordinates[] = textureCoordinatesTemp.toArray(new Point2f[0]);
        setTextureCoordinates(textureCoordinates);
        // ====
 		// ==== generate normals ==========       
		// Calculate one flat normal per triangle and assign it to all three vertices
        int i1, i2, i3;

        // Counts whole triangles only. The collected count is a multiple of 3 because the crown
        // adds vertices in threes and the trunk cap falls on a triangle boundary.
        int triangleCount = coordinates.length/3;
        // One slot per vertex, filled three at a time by the loop below.
        Vector3f normals[] = new Vector3f[coordinates.length];
        for (i = 0; i < triangleCount; i++) {
            i1 = i * 3;
            i2 = i1 + 1;
            i3 = i2 + 1;
            Point3f p1 = coordinates[i1];
            Point3f p2 = coordinates[i2];
            Point3f p3 = coordinates[i3];
            // Create two vectors from one triangle corner to the other two
            Vector3f p12 = new Vector3f(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z);
            Vector3f p13 = new Vector3f(p3.x - p1.x, p3.y - p1.y, p3.z - p1.z);
            // Cross product of these two vectors
            Vector3f vn = new Vector3f();
            // The cross product follows the corner order p1, p2, p3 by the right-hand rule, so
            // swapping two corners in an index table flips that face's normal.
            vn.cross(p12, p13);                
            // Scaled to unit length; this becomes the flat face normal for all three corners.
            vn.normalize();
          	// The same Vector3f object fills all three slots, so changing it through one slot
          	// changes what the other two hold.
          	normals[i1] = vn;
        	normals[i2] = vn;
        	normals[i3] = vn;
        }        
        setNormals(normals);
        try {
			// An InterruptedException here is printed and the interrupt kept for the building
			// thread; the constructor still returns normally.
			prepareGLES20Buffers();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * An empty body, so calling this on this geometry runs no superclass version.
	 */
	@Override
	public void deleteObject() {
	}
	

	/**
	 * Returns the value last passed to setSize, or 0 if it was never called; nothing in the mesh
	 * building reads it.
	 */
	public float getSize() {
		return size;
	}

	/**
	 * Only stores the value; the mesh built in the constructor is not rescaled.
	 */
	public void setSize(float size) {
		this.size = size;
	}

}
