/*
 * Turns OpenStreetMap data for one map tile into renderable 3D geometry. doLoadData converts the
 * tile's square into a latitude/longitude box and fetches buildings (and, when enabled, tree
 * nodes) through a URL-encoded query. It then joins multipolygon rings that arrive split into open
 * ways, and extrudes each qualifying closed way into walls and a roof whose shape comes from its
 * tags. Every builder appends triangles as three coordinates plus three matching normals to the
 * per-colour lists of a GeometryTemp, with positions relative to the tile's Cartesian centre; at
 * the end each list becomes one or more TriangleArray shapes under a TransformGroup translated
 * back by that centre. Several helpers rewrite way.nodes in place (hole stitching, straight-point
 * removal, ear clipping), so the order in which doLoadData calls them matters.
 */
package com.fenlatix.services.w3ds;

import android.content.Context;
import android.util.Log;

import com.fenlatix.Navigator;
import com.fenlatix.Renderer;
import com.fenlatix.SceneBranchGroup;
import com.fenlatix.Tile;
import com.fenlatix.bgutils.Google2Cart;
import com.fenlatix.services.w3ds.osm.OSM;
import com.fenlatix.services.w3ds.osm.OSMBuildingObject;
import com.fenlatix.services.w3ds.osm.OSMMember;
import com.fenlatix.services.w3ds.osm.OSMNd;
import com.fenlatix.services.w3ds.osm.OSMNode;
import com.fenlatix.services.w3ds.osm.OSMRelation;
import com.fenlatix.services.w3ds.osm.OSMTag;
import com.fenlatix.services.w3ds.osm.OSMWay;
import com.fenlatix.tree.ConiferousTree;
import com.fenlatix.tree.DeciduousTree;
import com.fenlatix.tree.PalmTree;
import com.fenlatix.tree.Tree;
import com.fenlatix.tree.Tree1;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.media.ding3d.Appearance;
import javax.media.ding3d.GouraudShaderAppearance;
import javax.media.ding3d.Material;
import javax.media.ding3d.POIShaderAppearance;
import javax.media.ding3d.PhongShaderAppearance;
import javax.media.ding3d.Shape3D;
import javax.media.ding3d.Transform3D;
import javax.media.ding3d.TransformGroup;
import javax.media.ding3d.TriangleArray;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Color3f;
import javax.vecmath.Point2d;
import javax.vecmath.Point2f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Besides doLoadData, holds scratch AxisAngle4d, Transform3D and vector fields that the tree loop
 * reuses for every tree instead of allocating new ones, so two overlapping doLoadData calls on one
 * instance would overwrite each other's intermediate transforms.
 */
public class XapiBuildingDataLoader extends XapiDataLoader {
    private static String TAG = "XapiBuildingDataLoader";
    private Vector3f crsUp = new Vector3f(0.0f, 1.0f, 0.0f);
    /**
     * Quarter turn used twice: a tree's latitude tilt is HALF_PI minus its latitude, and the round
     * roof's arc angle starts at HALF_PI.
     */
    private final double HALF_PI = Math.PI / 2.0;
    /**
     * Rings per rotation profile. createAxisRotaionProfileRoof builds PROFILE_NUM_POINTS - 1 bands
     * between consecutive rings on each outline edge and closes the top with one triangle to the
     * apex, so 8 gives 7 bands plus a cap.
     */
    private static final int PROFILE_NUM_POINTS = 8;
    /**
     * Paired output lists for one colour: entry i of normalsTemp is the normal of vertex i of
     * coordinatesTemp, so every builder must add to both in the same order and count, three
     * entries per triangle.
     */
    private class GeometryTemp {
        public ArrayList<Point3f> coordinatesTemp = new ArrayList<>();
        public ArrayList<Vector3f> normalsTemp = new ArrayList<>();
    }
    /**
     * Vertex cap for one TriangleArray. Because it is a multiple of 3, splitting a bucket at this
     * size never cuts a triangle: 70000 vertices become chunks of 30000, 30000 and 10000.
     */
    private static final int VERTEX_BUFFER_LIMIT = 30000;
    /**
     * Each profile entry is (outward scale, upward scale): x multiplies the vector from the roof
     * centre to a cullis corner, and y multiplies roofHeight along up. Entry 0 is (1, 0), so the
     * first ring lies exactly on the cullis outline; the apex closes the shape after the last
     * entry.
     */
    private static Point2f domeProfile[] = new Point2f[PROFILE_NUM_POINTS];
    static {
        domeProfile[0] = new Point2f( 1.0f, 0.0f);
        domeProfile[1] = new Point2f( 0.98078525f, 0.19509032f);
        domeProfile[2] = new Point2f( 0.9238795f, 0.38268343f);
        domeProfile[3] = new Point2f( 0.8314696f, 0.55557024f);
        domeProfile[4] = new Point2f( 0.70710677f, 0.70710677f);
        domeProfile[5] = new Point2f( 0.55557024f, 0.8314696f);
        domeProfile[6] = new Point2f( 0.38268343f, 0.9238795f);
        domeProfile[7] = new Point2f( 0.19509032f, 0.98078525f);
    }
    /**
     * Here x climbs above 1 before shrinking, so the middle rings lie outside the footprint and
     * the roof bulges past the walls before narrowing toward the apex; y stays under 1, leaving
     * the final band to rise to the full roofHeight.
     */
    private static Point2f onionProfile[] = new Point2f[PROFILE_NUM_POINTS];
    static {
        onionProfile[0] = new Point2f( 1.0f, 0.0f);
        onionProfile[1] = new Point2f( 1.3f, 0.13f);
        onionProfile[2] = new Point2f( 1.4f, 0.245f);
        onionProfile[3] = new Point2f( 1.26f, 0.36f);
        onionProfile[4] = new Point2f( 0.99f, 0.47f);
        onionProfile[5] = new Point2f( 0.61f, 0.58f);
        onionProfile[6] = new Point2f( 0.33f, 0.68f);
        onionProfile[7] = new Point2f( 0.1f, 0.82f);
    }
    /**
     * Unlike the other profiles this one starts at (0, -1): the first ring collapses to the roof
     * centre one roofHeight below the cullis level, entry 4 at (1, 0) meets the cullis outline,
     * and later entries curve back in above it, so the shape reaches below the cullis.
     */
    private static Point2f sphericalProfile[] = new Point2f[PROFILE_NUM_POINTS];
    static {
        sphericalProfile[0] = new Point2f( 0.0f, -1.0f);
        sphericalProfile[1] = new Point2f( 0.38268343f, -0.9238795f);
        sphericalProfile[2] = new Point2f( 0.70710677f, -0.70710677f);
        sphericalProfile[3] = new Point2f( 0.9238795f, -0.38268343f);
        sphericalProfile[4] = new Point2f( 1.0f, 0.0f);
        sphericalProfile[5] = new Point2f( 0.9238795f, 0.38268343f);
        sphericalProfile[6] = new Point2f( 0.70710677f, 0.70710677f);
        sphericalProfile[7] = new Point2f( 0.38268343f, 0.9238795f);
    }
    /**
     * Built once in the constructor; used for the "default" bucket and for any colour bucket whose
     * colour string cannot be parsed.
     */
    Appearance defaultBuildingAppearance = null;
    private static final String DEFAULT_DIFFUSE_COLOR = "#b3b3b3";
    /**
     * Alpha applied to both the diffuse and the emissive colour of every building material.
     */
    private static final float MATERIAL_ALPHA = 0.8f;
    Tree1 tree1 = null;
    /**
     * NORTH (the y axis) is the rotation axis for a tree's longitude and for its random heading;
     * RIGHT (the x axis) is the axis for its latitude tilt.
     */
    private final Vector3d NORTH = new Vector3d(0.0, 1.0, 0.0);
    private final Vector3d FRONT = new Vector3d(0.0, 0.0, 1.0);
    private final Vector3d RIGHT = new Vector3d(1.0, 0.0, 0.0);
    /**
     * Target height when a tree has neither a height nor a crown-diameter tag.
     */
    private final float DEFAULT_TREE_HEIGHT = 18; // meters
    /**
     * Untagged trees get scale multipliers drawn from 1 plus or minus this value, i.e. from [0.85,
     * 1.15).
     */
    private final float TREE_SIZE_RANDOM_FACTOR = 0.15f;
    /**
     * Scratch rotation and scale state for the tree loop; each tree overwrites all of it before
     * use, so nothing carries over from one tree to the next.
     */
    AxisAngle4d tempLonAxisAngle = new AxisAngle4d();
    AxisAngle4d tempLatAxisAngle = new AxisAngle4d();
    AxisAngle4d tempAxisAxisAngle = new AxisAngle4d();
    Transform3D tempLatTransform = new Transform3D();
    Transform3D tempLonTransform = new Transform3D();
    Transform3D tempTransTransform = new Transform3D();
    Transform3D tempAxisTransform = new Transform3D();
    Transform3D tempScaleTransform = new Transform3D();
    Vector3d tempScaleVector = new Vector3d();
    /**
     * Used to turn tile CRS points into latitude/longitude in radians and latitude/longitude in
     * radians into Cartesian points; shared by doLoadData and createSimplePolygonWay.
     */
    Google2Cart g2c = null;
    /**
     * The default appearance is made here, so its shader class follows Renderer.renderMode as it
     * is when the loader is constructed, not when tiles are loaded.
     */
    public XapiBuildingDataLoader(Context mContext) {
        defaultBuildingAppearance = createAppearance(DEFAULT_DIFFUSE_COLOR);
        g2c = new Google2Cart();
    }
    /**
     * Accepts "#rrggbb": characters 1 to 6 are read as three hex pairs and scaled to 0..1, so
     * "#b3b3b3" gives 179/255, about 0.702, per channel. The first character itself is not
     * checked. Any exception (string too short, non-hex digits) falls back to a ColorList lookup
     * by lower-cased name, whose value is parsed the same way; if that fails too, the result is
     * null.
     */
    private Color3f parseColorString(String colorStr) {
        Color3f color = null;
        try {
            int rint = Integer.valueOf( colorStr.substring( 1, 3 ), 16 );
            int gint = Integer.valueOf( colorStr.substring( 3, 5 ), 16 );
            int bint = Integer.valueOf( colorStr.substring( 5, 7 ), 16 );
            float rfloat = rint/255.0f;
            float gfloat = gint/255.0f;
            float bfloat = bint/255.0f;
            color = new Color3f(rfloat,gfloat, bfloat);
        } catch (Exception e) {
            // Reached for names such as "red": its "ed" parses as hex, but the green substring
            // runs past the end and throws, so the name lookup takes over.
            String hexColor = ColorList.get(colorStr.toLowerCase());
            try {
                int rint = Integer.valueOf( hexColor.substring( 1, 3 ), 16 );
                int gint = Integer.valueOf( hexColor.substring( 3, 5 ), 16 );
                int bint = Integer.valueOf( hexColor.substring( 5, 7 ), 16 );
                float rfloat = rint/255.0f;
                float gfloat = gint/255.0f;
                float bfloat = bint/255.0f;
                color = new Color3f(rfloat,gfloat, bfloat);
            } catch (Exception e1) {

            }
        }
        // Null means neither form could be parsed; createAppearance turns that into a null
        // appearance.
        return color;
    }
    /**
     * Returns a shader appearance whose material has the parsed colour as diffuse at
     * MATERIAL_ALPHA and black emission, or null (after a warning) when the colour cannot be
     * parsed. The shader class comes from Renderer.renderMode; an appearance is only created in
     * the Phong, Gouraud and POI branches.
     */
    private Appearance createAppearance(String colorStr) {
        Appearance appearance = null;
        Color3f diffuseColor = parseColorString(colorStr);
        if (diffuseColor != null) {
            if (Renderer.renderMode == Renderer.RENDERMODE_PHONG) {
                appearance = new PhongShaderAppearance(mContext);
            } else if (Renderer.renderMode == Renderer.RENDERMODE_GROURAUD) {
                appearance = new GouraudShaderAppearance(mContext);
            } else if (Renderer.renderMode == Renderer.RENDERMODE_POI) {
                appearance = new POIShaderAppearance(mContext);
            }
            Material material = new Material();
            material.setDiffuseColor(diffuseColor.x, diffuseColor.y, diffuseColor.z, MATERIAL_ALPHA);
            material.setEmissiveColor(0.0f, 0.0f, 0.0f, MATERIAL_ALPHA);
            appearance.setMaterial(material);
        } else {
            Log.w(TAG,"could not parse color string " + colorStr);
        }
        return appearance;
    }
    /**
     * Builds the scene branch for one tile in a fixed order: bounding box and query, tree
     * placement, repair of split multipolygon rings, per-way extrusion into colour buckets, then
     * conversion of the buckets into shapes. When the query yields no OSM object, the returned
     * group has zero children but still carries the tile's cache key, centres, layer, size and
     * normal.
     */
    @Override
    SceneBranchGroup doLoadData(Tile tile) throws InterruptedException {
        // This empty group is returned only on the failure path; a successful load replaces it
        // with a fresh group.
        SceneBranchGroup data = new SceneBranchGroup();
        boolean dataLoaded = false;
        Layer layer = tile.getLayer();

        Point3d tile_j3dcenter = tile.getJava3DCenter();
        Point3d tile_crscenter = tile.getCRSCenter();
        // The key is created on the tile when missing, so both result paths can stamp it on the
        // returned group.
        String cacheKey = tile.getCacheKey();
        if (cacheKey == null) {
            tile.createCacheKey();
            cacheKey = tile.getCacheKey();
        }
        double crsSize = tile.getCRSSize();

        // The tile is a square of side crsSize around its CRS centre; e.g. centre (1000, 2000) and
        // size 500 give lower-left (750, 1750) and upper-right (1250, 2250).
        double llX = tile_crscenter.x - crsSize / 2.0;
        double llY = tile_crscenter.y - crsSize / 2.0;
        Point3d tile_crs_ll = new Point3d(llX, llY, 0.0);
        double urX = tile_crscenter.x + crsSize / 2.0;
        double urY = tile_crscenter.y + crsSize / 2.0;
        Point3d tile_crs_ur = new Point3d(urX, urY, 0.0);
        Point3d wgs84_ll = g2c.getLatLon(tile_crs_ll);  // note result is in radians !
        Point3d wgs84_ur = g2c.getLatLon(tile_crs_ur);  // note result is in radians !
        Point3d crsCenter = tile.getCRSCenter();
        // All geometry is built relative to this Cartesian tile centre and translated back by it
        // at the end. up is that point's direction from the origin and serves as the single
        // vertical for every height in the tile, so the walls of all buildings in one tile rise
        // parallel to each other.
        Vector3d cartCenter = g2c.getCartPoint(crsCenter);
        Vector3f up = new Vector3f(cartCenter); up.normalize();

        // Radians to degrees for the query text; x is longitude and y latitude, e.g. pi/4 becomes
        // 45.0. The radian corners stay in use later for the per-way centre test.
        double wgs84BBox_minLonDeg = 180.0 * (wgs84_ll.x / Math.PI);
        double wgs84BBox_maxLonDeg = 180.0 * (wgs84_ur.x / Math.PI);
        double wgs84BBox_minLatDeg = 180.0 * (wgs84_ll.y / Math.PI);
        double wgs84BBox_maxLatDeg = 180.0 * (wgs84_ur.y / Math.PI);

        // South, west, north, east: the order the query's bounding-box filter expects.
        String bboxString = wgs84BBox_minLatDeg + "," + wgs84BBox_minLonDeg + "," + wgs84BBox_maxLatDeg + "," + wgs84BBox_maxLonDeg;
        String params = null;
        // The union selects building and building:part ways and relations in the box, plus tree
        // nodes when trees are displayed. "(._;way(r););" adds every way that is a member of a
        // selected relation, without a box filter, and "out geom" asks for coordinates inline, so
        // relation members arrive with their nodes.
        if (Navigator.displayTrees) {
            params = "(" +
                    "way[\"building\"](" + bboxString + ");" +
                    "way[\"building:part\"](" + bboxString + ");" +
                    "relation[\"building\"](" + bboxString + ");" +
                    "relation[\"building:part\"](" + bboxString + ");"+
                    "node[\"natural\"=\"tree\"](" + bboxString + ");"+
                    "    );(._;way(r););(._; );out geom;";
        } else {
            params = "(" +
                    "way[\"building\"](" + bboxString + ");" +
                    "way[\"building:part\"](" + bboxString + ");" +
                    "relation[\"building\"](" + bboxString + ");" +
                    "relation[\"building:part\"](" + bboxString + ");"+
                    ");(._;way(r););(._; );out geom;";
        }

        String overpassServer = "http://api.openstreetmap.fr/oapi/interpreter";
        OSM osm = null;
        try {
            // The query is sent as the URL-encoded data parameter of a GET request; an encoding
            // failure is only printed, which leaves osm null and leads to the empty result.
            String urlString = overpassServer + "?data=" + URLEncoder.encode(params, "utf-8");
            osm = loadOSM_GET_andr(urlString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (osm != null) {

            // Walls and roofs without a colour tag go to the bucket keyed "default"; the assembly
            // loop recognises that key and uses defaultBuildingAppearance instead of parsing it.
            // Other buckets are added when their colour string is first used, and keys are
            // compared as given, so "Red" and "red" become separate buckets.
            ArrayList<Point3f> defaultCoordinatesTemp = new ArrayList<>();
            ArrayList<Vector3f> defaultNormalsTemp = new ArrayList<>();
            Map<String, GeometryTemp> colorGeomMap = new HashMap<>();
            GeometryTemp defaultGeometryTemp = new GeometryTemp();
            defaultGeometryTemp.coordinatesTemp = defaultCoordinatesTemp;
            defaultGeometryTemp.normalsTemp = defaultNormalsTemp;
            colorGeomMap.put("default", defaultGeometryTemp);

            // Stays null when trees are off; the group assembly checks for that before attaching
            // trees.
            ArrayList<Tree> treeTGs = null;

            if (Navigator.displayTrees) {
                treeTGs = new ArrayList<>();

                int numTrees = 0;
                // Each node carrying natural=tree yields one tree; the break after creating it
                // ends the tag scan, so a repeated natural=tree tag does not make a second tree.
                for (Map.Entry<String, OSMNode> nodeEntry : osm.getNodesMap().entrySet()) {
                    OSMNode node = nodeEntry.getValue();
                    if (node.tags != null) {
                        for (OSMTag tag : node.tags) {
                            if (tag.k.equals("natural") && tag.v.equals("tree")) {
                                // Defaults to the deciduous model; a type or leaf_type tag of
                                // broadleaved, conifer or palm overrides it, a later such tag wins
                                // over an earlier one, and other values leave the current choice.
                                Class treeClass = DeciduousTree.class;
                                boolean heightSpecified = false;
                                boolean diameterSpecified = false;
                                float treeHeight  = 0.0f;
                                float treeDiameter = 0.0f;

                                // A second pass over the same node's tags gathers the size tags
                                // wherever they appear in the list; crown diameter goes through
                                // the same parser as height.
                                for (OSMTag treeTag : node.tags) {
                                    if (treeTag.k.equals("height")) {
                                        treeHeight = OSM.parseHeightValue(treeTag.v);
                                        heightSpecified = true;
                                    } else if (treeTag.k.equals("diameter_crown")) {
                                        treeDiameter = OSM.parseHeightValue(treeTag.v);
                                        diameterSpecified = true;
                                    } else if (treeTag.k.equals("type") || treeTag.k.equals("leaf_type")) {
                                        if (treeTag.v.equals("broadleaved")) {
                                            treeClass = DeciduousTree.class;
                                        } else if (treeTag.v.equals("conifer")) {
                                            treeClass = ConiferousTree.class;
                                        } else if (treeTag.v.equals("palm")) {
                                            treeClass = PalmTree.class;
                                        }
                                    }

                                }

                                // treeClass is always one of the three classes assigned above, so
                                // exactly one branch runs and tree is never null.
                                Tree tree = null;
                                if (treeClass == DeciduousTree.class) {
                                    tree = new DeciduousTree();
                                } else if (treeClass == ConiferousTree.class) {
                                    tree = new ConiferousTree();
                                } else if (treeClass == PalmTree.class) {
                                    tree = new PalmTree();
                                }


                                // t3d starts as identity and is right-multiplied, so a model
                                // vertex is scaled first, then turned about its own vertical by a
                                // random heading, lifted along y, tilted about x by pi/2 minus
                                // lat, and finally turned about y by lon (node.lat and node.lon
                                // are radians). These rotations carry the model's y axis to (cos
                                // lat * sin lon, sin lat, cos lat * cos lon).
                                Transform3D t3d = new Transform3D();
                                tempLonAxisAngle.set(NORTH, node.lon); // longitude
                                tempLonTransform.set(tempLonAxisAngle);
                                // The tilt from the y axis down to the node's latitude: a quarter
                                // turn at the equator (lat 0) and none at lat pi/2.
                                tempLatAxisAngle.set(RIGHT, - (node.lat) + HALF_PI); // latitude
                                tempLatTransform.set(tempLatAxisAngle);
                                // earth equatorial radius in meters
                                tempTransTransform.setTranslation(new Vector3d(0.0, 6378137.0, 0.0));
                                // Gives each tree an independent heading drawn from [0, 2*pi).
                                tempAxisAxisAngle.set(NORTH, Math.random() * Math.PI * 2.0);
                                tempAxisTransform.set(tempAxisAxisAngle);

                                // All four combinations of the two tags are covered, so the scale
                                // vector is always set for this tree. Untagged: scale is 18
                                // divided by the model height, times a random factor, with one
                                // factor shared by x and z and another for y; with model height 6,
                                // devXZ 1.1 and devY 0.9 the scale is (3.3, 2.7, 3.3) and the size
                                // 16.2 m.
                                if (!heightSpecified && !diameterSpecified) {
                                    float devXZ = (float) ((1 + (Math.random() * TREE_SIZE_RANDOM_FACTOR * 2.0 - TREE_SIZE_RANDOM_FACTOR)));
                                    float devY = (float) ((1 + (Math.random() * TREE_SIZE_RANDOM_FACTOR * 2.0 - TREE_SIZE_RANDOM_FACTOR)));

                                    float scaleX = ((DEFAULT_TREE_HEIGHT / tree.getHeight()) * devXZ);
                                    float scaleY = ((DEFAULT_TREE_HEIGHT / tree.getHeight()) * devY);
                                    float scaleZ = ((DEFAULT_TREE_HEIGHT / tree.getHeight()) * devXZ);
                                    tempScaleVector.set(scaleX, scaleY, scaleZ);
                                    tree.setSize(DEFAULT_TREE_HEIGHT * devY);
                                } else if (heightSpecified && !diameterSpecified) {
                                    float scale = treeHeight / tree.getHeight();
                                    tempScaleVector.set(scale, scale, scale);
                                    tree.setSize(treeHeight);
                                } else if (!heightSpecified && diameterSpecified) {
                                    float scale = treeDiameter / tree.getDiameter();
                                    tempScaleVector.set(scale, scale, scale);
                                    tree.setSize(tree.getHeight() * scale);
                                } else if (heightSpecified && diameterSpecified) {
                                    float scaleY = treeHeight / tree.getHeight();
                                    float scaleXZ = treeDiameter / tree.getDiameter();
                                    tempScaleVector.set(scaleXZ, scaleY, scaleXZ);
                                    tree.setSize(treeHeight);
                                }

                                tempScaleTransform.setScale(tempScaleVector);
                                t3d.mul(tempLonTransform);
                                t3d.mul(tempLatTransform);
                                t3d.mul(tempTransTransform);
                                t3d.mul(tempAxisTransform);
                                t3d.mul(tempScaleTransform);
                                // cp is taken at ground level from the node's lat/lon and is
                                // absolute, not relative to cartCenter; that is why trees are
                                // later added to the group directly rather than under the tile's
                                // translated TransformGroup.
                                Vector3d cp = g2c.getCartPoint(node.lat, node.lon, 0.0);
                                // Replaces only the translation part of the matrix; the rotations
                                // and scale multiplied in above remain.
                                t3d.setTranslation(cp);
                                tree.setTransform(t3d);
                                treeTGs.add(tree);
                                numTrees++;
                                break;
                            }
                        }
                    }
                    // Checked after each node, so the loop stops once 301 trees exist.
                    if (numTrees > 300) break;
                }
            }



            // Repairs building multipolygons whose outer or inner rings are split across several
            // open ways. Open fragments are chained into closed rings, the rings are added as new
            // members and put in the ways map, and the fragment members are dropped from the
            // relation. The fragments themselves stay in the ways map, but the main loop skips
            // them because they are not closed rings.
            Map<String, OSMRelation> relationsMap = osm.getRelationsMap();
            String newId = "new_";
            int newIdCounter = 0;
            for (OSMRelation relation : relationsMap.values()) {
                if (relation.type.equals("multipolygon")) {
                    ArrayList<OSMMember> members = relation.members;
                    int numMembers = members.size();
                    int numOuterWays = 0;
                    int numInnerWays = 0;
                    // Counts every outer and inner way member, open or closed; the repair below
                    // only chains when more than one of them is open.
                    for (int i = 0; i < numMembers; i++) {
                        OSMMember member = members.get(i);
                        // Only way members with a role are counted; node and relation members are
                        // ignored.
                        if (member.role != null && member.target instanceof OSMWay) {
                            if (member.role.equals("outer")) {
                                numOuterWays++;
                            } else if (member.role.equals("inner")) {
                                numInnerWays++;
                            }
                        }
                    }
                    // Outer rings: more than one outer way is needed to start, and more than one
                    // of those must be open before chaining, since a single open way has nothing
                    // to join.
                    if (numOuterWays > 1 && relation.isBuildingOrBuildingPart()) {
                        ArrayList<OSMWay> nonClosedOuterParts = new ArrayList<>();
                        ArrayList<OSMMember> nonClosedOuterPartMembers = new ArrayList<>();
                        for (int i = 0; i < numMembers; i++) {
                            OSMMember member = members.get(i);
                            if (member.role != null && member.role.equals("outer") && member.target instanceof OSMWay) {
                                OSMWay targetWay = (OSMWay) member.target;
                                if (!targetWay.isClosedRing()) {
                                    nonClosedOuterParts.add(targetWay);
                                    nonClosedOuterPartMembers.add(member);
                                }
                            }
                        }
                        if (nonClosedOuterParts.size() > 1) {
                            // All open outer fragments are chained into one way; fragments that
                            // cannot be connected are left out of it.
                            OSMWay newouterWay = createRingFromNonClosedOuterParts(nonClosedOuterParts);
                            OSMMember newMember = new OSMMember();
                            newMember.type = "way";
                            newMember.target = newouterWay;
                            newMember.ref = newouterWay.id;
                            newMember.role = "outer";
                            newMember.parentRelation = relation;
                            relation.members.add(newMember);
                            newouterWay.parentRelationMembers.add(newMember);
                            // The new outer way's id is the relation id, "_new_" and a counter
                            // shared by all relations of this tile, e.g. "123_new_0".
                            newouterWay.id = relation.id + "_" + newId + newIdCounter;
                            newIdCounter++;
                            Map<String, OSMWay> waysMap = osm.getWaysMap();
                            waysMap.put(newouterWay.id, newouterWay);
                            // Every open outer fragment is removed as a member, whether or not it
                            // was joined, so later member scans see the chained way in their
                            // place.
                            for (OSMMember member : nonClosedOuterPartMembers) {
                                members.remove(member);
                            }
                            // Refreshed because the inner-ring pass below indexes members with it.
                            numMembers = members.size();
                        }
                    }
                    // Inner rings: chaining can yield several rings, each added as its own inner
                    // member with an id of "new_" plus the shared counter.
                    if (numInnerWays > 1 && relation.isBuildingOrBuildingPart()) {
                        ArrayList<OSMWay> nonClosedInnerParts = new ArrayList<>();
                        ArrayList<OSMMember> nonClosedInnerPartMembers = new ArrayList<>();
                        for (int i = 0; i < numMembers; i++) {
                            OSMMember member = members.get(i);
                            if (member.role != null && member.role.equals("inner") && member.target instanceof OSMWay) {
                                OSMWay targetWay = (OSMWay) member.target;
                                if (!targetWay.isClosedRing()) {
                                    nonClosedInnerParts.add(targetWay);
                                    nonClosedInnerPartMembers.add(member);
                                }
                            }
                        }
                        if (nonClosedInnerParts.size() > 1) {
                            ArrayList<OSMWay> newInnerWays = createRingFromNonClosedInnerParts(nonClosedInnerParts);
                            for (OSMWay newInnerWay : newInnerWays) {
                                OSMMember newMember = new OSMMember();
                                newMember.type = "way";
                                newMember.target = newInnerWay;
                                newMember.ref = newInnerWay.id;
                                newMember.role = "inner";
                                newMember.parentRelation = relation;
                                relation.members.add(newMember);
                                newInnerWay.parentRelationMembers.add(newMember);
                                newInnerWay.id = newId + newIdCounter;
                                newIdCounter++;
                                Map<String, OSMWay> waysMap = osm.getWaysMap();
                                waysMap.put(newInnerWay.id, newInnerWay);
                                for (OSMMember member : nonClosedInnerPartMembers) {
                                    members.remove(member);
                                }
                                numMembers = members.size();
                            }
                        }
                    }
                }


            }

            // Main pass: each closed way is classified through its relation memberships and, if it
            // is a building, a building part or an inner ring of one, extruded into walls and a
            // roof. The map also holds the ways created by the repair step above.
            for (OSMWay way : osm.getWaysMap().values()) {

                // Open ways, including the fragments replaced above, produce no geometry.
                if (!way.isClosedRing()) continue;
                // Puts the last node object into slot 0 as well, so the ring begins and ends with
                // the same node object.
                OSMNd lastNode = way.nodes.get(way.nodes.size() - 1);
                way.nodes.set(0, lastNode);

                boolean isBuildingOutline = false;
                boolean isInnerRingOfBuildingOrBuildingPart = false;
                boolean isMemberOfBuildingRelation = false;
                OSMRelation parentMultiPolygonRelation = null;
                OSMRelation parentBuildingRelation = null;
                // A way counts as an inner ring to draw when it is an inner member of a
                // multipolygon whose first outer member is a way and either that way is a building
                // or building part, or the relation itself is one. parentMultiPolygonRelation is
                // the last multipolygon relation seen before this loop ends or breaks.
                for (OSMMember member : way.parentRelationMembers) {
                    OSMRelation relation = member.parentRelation;
                    if (relation != null && relation.type != null && relation.type.equals("multipolygon")) {
                        parentMultiPolygonRelation = relation;
                        if (member.role != null && member.role.equals("inner")) {
                            OSMBuildingObject outerRingObject = relation.getFirstMemberWithRole("outer");
                            if (outerRingObject instanceof OSMWay) {
                                OSMWay outerRing = (OSMWay) outerRingObject;
                                if (outerRing != null && outerRing.isBuildingOrBuildingPart()) {
                                    isInnerRingOfBuildingOrBuildingPart = true;
                                    break;
                                }
                                if (!isInnerRingOfBuildingOrBuildingPart && relation.isBuildingOrBuildingPart()) {
                                    isInnerRingOfBuildingOrBuildingPart = true;
                                    break;
                                }
                            }

                        }
                    }
                }

                // Membership in a type=building relation; with role outline the way is marked as
                // an outline and later produces no geometry.
                for (OSMMember member : way.parentRelationMembers) {
                    OSMRelation relation = member.parentRelation;
                    if (relation != null && relation.type != null && relation.type.equals("building")) {
                        isMemberOfBuildingRelation = true;
                        parentBuildingRelation = relation;
                        if (member.role != null && member.role.equals("outline")) {
                            isBuildingOutline = true;
                            break;
                        }
                    }
                }

                // A way can also reach a building relation through its multipolygon: the first
                // such relation becomes the parent if none was found directly, and an outline role
                // on the multipolygon marks this way as an outline too.
                if (!isBuildingOutline && parentMultiPolygonRelation != null) {
                    for (OSMMember relationMember : parentMultiPolygonRelation.parentRelationMembers) {
                        OSMRelation relation = relationMember.parentRelation;
                        if (relation != null && relation.type != null && relation.type.equals("building")) {
                            if (parentBuildingRelation == null) {
                                isMemberOfBuildingRelation = true;
                                parentBuildingRelation = relation;
                            }
                            if (relationMember.role != null && relationMember.role.equals("outline")) {
                                isBuildingOutline = true;
                                break;
                            }
                        }
                    }
                }

                way.extractBuildingTags();

                // Building status may come from the way's own tags or from those of its
                // multipolygon parent.
                boolean isBuilding = way.isBuilding() || (parentMultiPolygonRelation != null && parentMultiPolygonRelation.isBuilding());
                boolean isBuildingPart = way.isBuildingPart() || (parentMultiPolygonRelation != null && parentMultiPolygonRelation.isBuildingPart());
                boolean isBuildingOrBuildingPart = isBuilding || isBuildingPart;
                // True when any way member of the parent building relation is a building part.
                boolean parentBuildingRelationHasBuildingParts = false;
                if (parentBuildingRelation != null) {
                    for (OSMMember members : parentBuildingRelation.members) {
                        if (members.target instanceof OSMWay) {
                            OSMWay sisterWay = (OSMWay) members.target;
                            if (sisterWay != null && sisterWay.isBuildingPart()) {
                                parentBuildingRelationHasBuildingParts = true;
                                break;
                            }
                        }
                    }
                }
                // A plain building (not a part) inside a building relation is dropped when it is
                // also a multipolygon member or when the relation has building:part ways; in the
                // second case those parts are drawn instead of the whole.
                boolean isValid = true;
                if (isBuilding && !isBuildingPart && isMemberOfBuildingRelation) {
                    if (parentMultiPolygonRelation != null) {
                        isValid = false;
                    }
                    if (parentBuildingRelationHasBuildingParts) {
                        isValid = false;
                    }
                }

                // Drawn only when not an outline, when it is a building, a building part or an
                // inner ring of one, and when it survived the rule above.
                if (!isBuildingOutline && (isBuildingOrBuildingPart || isInnerRingOfBuildingOrBuildingPart) && isValid) {

                    // numNodes counts the closing node twice (first and last), so a triangle has
                    // four nodes; three or fewer means at most two distinct corners and nothing to
                    // extrude.
                    int numNodes = way.nodes.size();
                    int numPolygonVertices = numNodes - 1;

                    if (numNodes <= 3) continue;

                    boolean ccw = way.isCCW();

                    // we know we must have > 3 vertices and if isClosedRing() then nodes.get(0) will equal nodes.get(nodes.size()-1)
                    // so we can assume there are at least 3 vertices before the closing one
                    OSMNd secondNode = way.nodes.get(1);
                    // Averages the distinct corners by skipping slot 0, whose node repeats the
                    // last one; e.g. corners at longitudes 0, 0, 1, 1 give a centre longitude of
                    // 0.5.
                    double wayCenterLon = secondNode.lon;
                    double wayCenterLat = secondNode.lat;
                    for (int n = 2; n < numNodes; n++) {
                        OSMNd node = way.nodes.get(n);
                        wayCenterLon += node.lon;
                        wayCenterLat += node.lat;
                    }
                    wayCenterLon /= numPolygonVertices;
                    wayCenterLat /= numPolygonVertices;
                    // only ways whose center lies within this tile
                    if (!((wayCenterLon > wgs84_ll.x) && (wayCenterLon < wgs84_ur.x) && (wayCenterLat > wgs84_ll.y) && (wayCenterLat < wgs84_ur.y))) {
                        // Each way is built only by the tile containing the average of its corners
                        // (compared in radians), so a building that crosses a tile edge is
                        // produced once; the comparisons are strict, so a centre exactly on an
                        // edge matches no tile.
                        continue;
                    }

                    // Roof level: the way's height, else its multipolygon's height when the way
                    // reports -1, else 12 m for any value still negative.
                    float roofLevel = way.getHeight();
                    if (roofLevel == -1 && parentMultiPolygonRelation != null) {
                        roofLevel = parentMultiPolygonRelation.getHeight();
                    }
                    // Any negative value, including -1 from both sources, becomes 12 m.
                    if (roofLevel < 0) roofLevel = 12.0f;

                    // Minimum height: the way's value, else the multipolygon's when it is NaN,
                    // else 0.
                    float minHeight = way.getMinHeight();
                    if (Float.isNaN(minHeight) && parentMultiPolygonRelation != null) {
                        minHeight = parentMultiPolygonRelation.getMinHeight();
                    }
                    if (Float.isNaN(minHeight)) minHeight = 0.0f;
                    float bottomLevel = minHeight;
                    // Full height from base to roof top, e.g. roof level 12 and minimum height 3
                    // give 9; it is taken before a roof-only way raises bottomLevel below.
                    float height = roofLevel - bottomLevel;

                    // Roof shape falls back from the way to its multipolygon, then to flat.
                    int roofType = way.getRoofType();
                    if (roofType == OSMBuildingObject.ROOF_SHAPE_NOT_DEFINED && parentMultiPolygonRelation != null) {
                        roofType = parentMultiPolygonRelation.getRoofType();
                    }
                    if (roofType == OSMBuildingObject.ROOF_SHAPE_NOT_DEFINED) {
                        roofType = OSMBuildingObject.ROOF_SHAPE_FLAT; // flat
                    }



                    // cullisLevel is where the walls end and the roof starts: roof level minus
                    // roof height. A flat roof without a roof-height tag has roof height 0, so its
                    // cullis is the roof level; other shapes default to 4 m, e.g. a 12 m gabled
                    // building without the tag gets walls up to 8 m and a roof from 8 to 12 m.
                    float roofHeight = 0.0f;
                    float cullisLevel = roofLevel;
                    float rf = way.getRoofHeight();
                    if (Float.isNaN(rf) && parentMultiPolygonRelation != null) {
                        rf = parentMultiPolygonRelation.getRoofHeight();
                    }
                    if (roofType == OSMBuildingObject.ROOF_SHAPE_FLAT) {
                        roofHeight = rf;
                        if (Float.isNaN(roofHeight)) roofHeight = 0.0f;
                        cullisLevel -= roofHeight;
                    } else {
                        roofHeight = rf;
                        if (Float.isNaN(roofHeight)) roofHeight = 4.0f; // roof portion of building
                        cullisLevel -= roofHeight;
                    }

                    // determine if roof of building or building part
                    boolean isBuildingOrBuildingPartRoof = way.isBuildingOrBuildingPartRoof();

                    // For a roof-only way, e.g. with the cullis at 8 m, the base moves to 7.7 m,
                    // so walls shrink to a 0.3 m band under the roof and the skillion builder is
                    // told not to make its own walls.
                    if (isBuildingOrBuildingPartRoof) {
                        // give roof something to sit on when 3D rendering is done
                        bottomLevel = cullisLevel - 0.3f;
                    }

                    // Every builder reads node.cartPoint, so all nodes get one before walls or
                    // roofs are made; a node shared with a way built earlier is simply recomputed.
                    for (int n = 0; n < numNodes; n++) {
                        OSMNd node = way.nodes.get(n);
                        // could be more efficient and do a batch calc here to convert lat/lons to cartesian
                        node.cartPoint = g2c.getCartPoint(node.lat, node.lon, 0.0);
                    }


                    ArrayList<Point3f> coordinatesTemp;

                    ArrayList<Vector3f> normalsTemp;

                    // create walls; a skillion roof creates its own walls
                    if (roofType != OSMBuildingObject.ROOF_SHAPE_SKILLION && (cullisLevel-bottomLevel) > 0) {
                        // Walls need a positive height: e.g. minimum height 10 m on a 12 m
                        // building with the default 4 m roof puts the cullis at 8 m, below the
                        // base, so no walls are built.
                        coordinatesTemp = defaultCoordinatesTemp;
                        normalsTemp = defaultNormalsTemp;
                        // Walls and roof are coloured independently; each colour string selects
                        // its own bucket, or creates it on first use.
                        String wallColor = way.getWallColor();
                        if (wallColor == null && parentMultiPolygonRelation != null) wallColor = parentMultiPolygonRelation.getWallColor();
                        if (wallColor != null) {
                            GeometryTemp geometryTemp = colorGeomMap.get(wallColor);
                            if (geometryTemp == null) {
                                geometryTemp = new GeometryTemp();
                                colorGeomMap.put(wallColor, geometryTemp);
                            }
                            coordinatesTemp = geometryTemp.coordinatesTemp;
                            normalsTemp = geometryTemp.normalsTemp;
                        }
                        createWalls(way, ccw, isInnerRingOfBuildingOrBuildingPart, bottomLevel, cullisLevel, coordinatesTemp, normalsTemp, cartCenter, up);
                    }

                    // create roof
                    if (isInnerRingOfBuildingOrBuildingPart && !way.isBuildingOrBuildingPart()) {
                        // Any walls for this hole were already emitted above; its area is kept out
                        // of the roof when the outer ring is stitched together with it.
                        continue; // dont add a top for an inner ring
                    }
                    // For an outer ring of a multipolygon, splices its inner rings into way.nodes
                    // so the roof tessellation below sees one polygon with the holes cut out. It
                    // runs after the walls, so no wall is built along the connecting bridges.
                    createSimplePolygonWay(way, ccw, g2c);

                    // The roof picks its bucket separately from the walls, starting again from the
                    // default lists.
                    coordinatesTemp = defaultCoordinatesTemp;

                    normalsTemp = defaultNormalsTemp;

                    String roofColor = way.getRoofColor();
                    if (roofColor == null && parentMultiPolygonRelation != null) roofColor = parentMultiPolygonRelation.getRoofColor();
                    if (roofColor != null) {
                        GeometryTemp geometryTemp = colorGeomMap.get(roofColor);
                        if (geometryTemp == null) {
                            geometryTemp = new GeometryTemp();
                            colorGeomMap.put(roofColor, geometryTemp);
                        }
                        coordinatesTemp = geometryTemp.coordinatesTemp;
                        normalsTemp = geometryTemp.normalsTemp;
                    }

                    // Gabled, hipped and round roofs handle only exactly four corners, so
                    // near-straight points are removed first; when a builder still returns false,
                    // a flat roof is drawn at the cullis level and the building then ends there.
                    if (roofType == OSMBuildingObject.ROOF_SHAPE_FLAT) { // flat
                        createFlatRoof(way, ccw, cullisLevel, coordinatesTemp, normalsTemp, cartCenter, up);
                    } else if (roofType == OSMBuildingObject.ROOF_SHAPE_GABLED) { // gabled
                        removeStraightSections(way);
                        if (!createGabledRoof(way, ccw, height, bottomLevel, cullisLevel, coordinatesTemp, normalsTemp, cartCenter, up)) {
                            createFlatRoof(way, ccw, cullisLevel, coordinatesTemp, normalsTemp, cartCenter, up);
                        }
                    } else if (roofType == OSMBuildingObject.ROOF_SHAPE_HIPPED) { // hipped
                        removeStraightSections(way);
                        if (!createHippedRoof(way, ccw, height, bottomLevel, cullisLevel, coordinatesTemp, normalsTemp, cartCenter, up)) {
                            createFlatRoof(way, ccw, cullisLevel, coordinatesTemp, normalsTemp, cartCenter, up);
                        }
                    } else if (roofType == OSMBuildingObject.ROOF_SHAPE_ROUND) { // round
                        removeStraightSections(way);
                        if (!createRoundRoof(way, ccw, height, cullisLevel, roofHeight, coordinatesTemp, normalsTemp, cartCenter, up)) {
                            createFlatRoof(way, ccw, cullisLevel, coordinatesTemp, normalsTemp, cartCenter, up);
                        }
                    } else if (roofType == OSMBuildingObject.ROOF_SHAPE_SKILLION) { // skillion
                        // The last argument lets a skillion build its own walls except on a
                        // roof-only way.
                        createSkillion(way, ccw, height, bottomLevel, cullisLevel, roofHeight, coordinatesTemp, normalsTemp, cartCenter, up, !isBuildingOrBuildingPartRoof);
                    } else if (roofType == OSMBuildingObject.ROOF_SHAPE_PYRAMIDAL) { // pyramidal
                        // Pyramidal, dome, onion and spherical roofs accept any number of corners
                        // and have no flat fallback.
                        createPyramidalRoof(way, ccw, height, bottomLevel, cullisLevel, coordinatesTemp, normalsTemp, cartCenter, up);
                    } else if (roofType == OSMBuildingObject.ROOF_SHAPE_DOME) { // dome
                        createDomeRoof(way, ccw, height, bottomLevel, cullisLevel, roofHeight, coordinatesTemp, normalsTemp, cartCenter, up);
                    } else if (roofType == OSMBuildingObject.ROOF_SHAPE_ONION) { // onion
                        createOnionRoof(way, ccw, height, bottomLevel, cullisLevel, roofHeight, coordinatesTemp, normalsTemp, cartCenter, up);
                    } else if (roofType == OSMBuildingObject.ROOF_SHAPE_SPHERICAL) { // spherical
                        createSphericalRoof(way, ccw, height, bottomLevel, cullisLevel, roofHeight, coordinatesTemp, normalsTemp, cartCenter, up);
                    } else {
                        // Unknown roof shapes get a flat roof at the cullis level.
                        createFlatRoof(way, ccw, cullisLevel, coordinatesTemp, normalsTemp, cartCenter, up);
                    }
                }
            }

            // Everything built above is relative to cartCenter; this TransformGroup translates it
            // back into place.
            data = new SceneBranchGroup();
            TransformGroup tg = new TransformGroup();
            Transform3D t3d = new Transform3D();
            // The translation is the tile's Cartesian centre, matching the cartCenter subtracted
            // in every offset vector.
            t3d.set(new Vector3d(cartCenter));
            tg.setTransform(t3d);

            // One plus the number of shapes added; e.g. two drawable buckets, one of 70000
            // vertices split into three parts, give 1 + 3 + 1 = 5.
            int numChildren = 1;
            for (Map.Entry<String, GeometryTemp> entry : colorGeomMap.entrySet()) {
                String colorStr = entry.getKey();
                GeometryTemp geometryTemp = entry.getValue();
                ArrayList<Point3f> coordinatesTemp = geometryTemp.coordinatesTemp;
                ArrayList<Vector3f> normalsTemp = geometryTemp.normalsTemp;

                int numVertices = coordinatesTemp.size();
                // Buckets with fewer than three vertices, such as an unused "default" bucket,
                // produce no shape.
                if (numVertices > 2) {
                    Appearance appearance = defaultBuildingAppearance;

                    // A colour that cannot be parsed keeps the default appearance.
                    if (!colorStr.equals("default")) {
                        Appearance app = createAppearance(colorStr);
                        if (app != null) appearance = app;
                    }

                    // The arrays keep the pairing: index i of both belongs to the same vertex.
                    Point3f[] coordinates = coordinatesTemp.toArray(new Point3f[coordinatesTemp.size()]);
                    Vector3f[] normals = normalsTemp.toArray(new Vector3f[normalsTemp.size()]);

                    int vertexCount = coordinates.length;
                    // Every builder adds whole triangles, so bucket sizes are multiples of three,
                    // and the chunks, also multiples of three, never split a triangle.
                    if (vertexCount > VERTEX_BUFFER_LIMIT) {
                        Log.w(TAG, "vertexCount exceeds limit of " + VERTEX_BUFFER_LIMIT + ": " + vertexCount);

                        // c steps by the limit; the last chunk holds the remainder, e.g. 10000 of
                        // 70000.
                        for (int c = 0 ; c < vertexCount; c += VERTEX_BUFFER_LIMIT) {

                            int part_vertexCount = Math.min(vertexCount - c, VERTEX_BUFFER_LIMIT);
                            Point3f[] part_coordinates = new Point3f[part_vertexCount];
                            Vector3f[] part_normals = new Vector3f[part_vertexCount];
                            for (int v = 0; v < part_vertexCount; v++) {
                                part_coordinates[v] = coordinates[c + v];
                                part_normals[v] = normals[c + v];
                            }

                            // Each part becomes its own Shape3D sharing the bucket's appearance.
                            TriangleArray part_ta = new TriangleArray(part_vertexCount, TriangleArray.COORDINATES | TriangleArray.NORMALS);
                            part_ta.setCoordinates(part_coordinates);
                            part_ta.setNormals(part_normals);
                            part_ta.initializeInterleavedFloatBuffer(); // signal to prefetch the interleaved array
                            Shape3D part_shape = new Shape3D();
                            part_shape.setGeometry(part_ta);
                            part_shape.setAppearance(appearance);
                            tg.addChild(part_shape);
                            numChildren++;
                            Log.i(TAG,"created part with " + part_vertexCount + " vertices");
                        }
                    } else {
                        TriangleArray ta = new TriangleArray(vertexCount, TriangleArray.COORDINATES | TriangleArray.NORMALS);
                        ta.setCoordinates(coordinates);
                        ta.setNormals(normals);
                        ta.initializeInterleavedFloatBuffer(); // signal to prefetch the interleaved array
                        Shape3D shape = new Shape3D();
                        shape.setGeometry(ta);
                        shape.setAppearance(appearance);
                        tg.addChild(shape);
                        numChildren++;
                    }
                }
            }
            data.setNumChildren(numChildren);
            data.addChild(tg);
            data.setName("sceneBranchGroup");
            data.setCacheKey(cacheKey);
            data.setJava3DCenter(tile_j3dcenter);
            data.setCRSCenter(tile_crscenter);
            data.setLayer(layer);
            data.setCRSSize(tile.getCRSSize());
            data.setJ3DNormal(tile.getJ3DNormal());
            data.prepareGLES20Buffers();


            // Trees are attached directly to the group: their transforms already hold absolute
            // Cartesian positions, so placing them under tg would add cartCenter a second time.
            if (treeTGs != null) {
                for (TransformGroup treeTG : treeTGs) {
                    data.addChild(treeTG);
                }
            }


            dataLoaded = true;
        }

        // Failure path: the initial empty group gets the same tile metadata but no children.
        if (!dataLoaded) {
            data.setNumChildren(0);
            data.setName("sceneBranchGroup");
            data.setCacheKey(cacheKey);
            data.setJava3DCenter(tile_j3dcenter);
            data.setCRSCenter(tile_crscenter);
            data.setLayer(layer);
            data.setCRSSize(tile.getCRSSize());
            data.setJ3DNormal(tile.getJ3DNormal());
        }
        return data;
    }

    /**
     * Chains open inner-ring fragments into one or more rings. Each outer pass starts a new chain
     * from the first remaining way and keeps attaching any way whose first or last node equals
     * either end of the chain, reversing it when needed and dropping the shared node; the chain
     * ends when a way touches both ends. If no remaining way connects, chaining stops entirely and
     * the partial chain is still returned as a way. Joined ways are removed from the caller's
     * list, so it ends up holding only fragments that could not be attached.
     */
    private ArrayList<OSMWay> createRingFromNonClosedInnerParts(ArrayList<OSMWay> ways) {
        ArrayList<OSMWay> newWays = new ArrayList<>();
        boolean doneAllWays = false;
        while (!doneAllWays) {
            OSMWay newWay = new OSMWay();
            ArrayList<OSMNd> newNodes = new ArrayList<>();
            int newNodesSize = 0;
            boolean doneOneWay = false;

            while (!doneOneWay) {
                boolean wayAdded = false;
                int numWays = ways.size();
                for (int i = 0; i < numWays; i++) {
                    OSMWay way = ways.get(i);
                    ArrayList<OSMNd> wayNodes = way.nodes;
                    int numWayNodes = wayNodes.size();
                    // An empty chain takes the first remaining way whole, in its own direction.
                    if (newNodesSize == 0) {
                        for (int j = 0; j < numWayNodes; j++) {
                            newNodes.add(wayNodes.get(j));
                            newNodesSize++;
                        }
                        wayAdded = true;
                        ways.remove(i);
                        break;
                    }
                    boolean connected = false;
                    boolean reverseOrder = false;
                    boolean wayNodesFirst = false;

                    boolean connectedByRightOrderNewNodesFirst = false;
                    boolean connectedByRightOrderWayNodesFirst = false;

                    boolean connectedByReverseOrderWayNodesFirst = false;
                    boolean connectedByReverseOrderNewNodesFirst = false;
                    boolean closesRing = false;
                    // Four end-to-end tests; a later match overrides the direction set by an
                    // earlier one, and matches at both ends of the chain mean this way closes the
                    // ring. E.g. chain [a, b, c, d] and way [d, a]: its first node matches the
                    // chain's end and its last node the chain's start, so it closes the ring and
                    // is placed first, giving [d, a, b, c, d].
                    if (wayNodes.get(0).equals(newNodes.get(newNodesSize - 1))) {
                        connected = true;
                        reverseOrder = false;
                        wayNodesFirst = false;
                        connectedByRightOrderNewNodesFirst = true;
                    }
                    if (wayNodes.get(numWayNodes - 1).equals(newNodes.get(0))) {
                        connected = true;
                        reverseOrder = false;
                        wayNodesFirst = true;
                        connectedByRightOrderWayNodesFirst = true;
                    }
                    if (wayNodes.get(0).equals(newNodes.get(0))) {
                        connected = true;
                        reverseOrder = true;
                        wayNodesFirst = true;
                        connectedByReverseOrderWayNodesFirst = true;
                    }
                    if (wayNodes.get(numWayNodes - 1).equals(newNodes.get(newNodesSize - 1))) {
                        connected = true;
                        reverseOrder = true;
                        wayNodesFirst = false;
                        connectedByReverseOrderNewNodesFirst = true;
                    }

                    if (connectedByRightOrderNewNodesFirst && connectedByRightOrderWayNodesFirst) {
                        closesRing = true;
                    }
                    if (connectedByReverseOrderNewNodesFirst && connectedByReverseOrderWayNodesFirst) {
                        closesRing = true;
                    }

                    if (!connected) continue;
                    // Prepending copies the way (reversed if needed) and then the chain without
                    // its first node, which is the shared one.
                    if (wayNodesFirst) {
                        ArrayList<OSMNd> tempNewNodes = new ArrayList<>();
                        if (reverseOrder) {
                            for (int j = numWayNodes - 1; j >= 0; j--) {
                                tempNewNodes.add(wayNodes.get(j));
                            }
                        } else {
                            for (int j = 0; j < numWayNodes; j++) {
                                tempNewNodes.add(wayNodes.get(j));
                            }
                        }
                        for (int j = 1; j < newNodesSize; j++) {
                            tempNewNodes.add(newNodes.get(j));
                        }
                        newNodes = tempNewNodes;
                        newNodesSize = newNodes.size();
                    } else {
                        // Appending skips the way's shared end node: forward ways from index 1,
                        // reversed ways from their second-to-last node down to 0; e.g. chain [a,
                        // b, c] and way [d, c] give [a, b, c, d].
                        if (reverseOrder) {
                            for (int j = numWayNodes - 2; j >= 0; j--) {
                                newNodes.add(wayNodes.get(j));
                                newNodesSize++;
                            }
                        } else {
                            for (int j = 1; j < numWayNodes; j++) {
                                newNodes.add(wayNodes.get(j));
                                newNodesSize++;
                            }
                        }
                    }
                    wayAdded = true;
                    ways.remove(i);
                    if (closesRing) {
                        doneOneWay = true;
                    }
                    break;
                }
                // No remaining way touches the chain: both loops end, and the unmatched fragments
                // stay in the list.
                if (!wayAdded) {
                    doneOneWay = true;
                    doneAllWays = true;
                }
            }
            if (newWay != null) {
                newWay.nodes = newNodes;
            }

            newWays.add(newWay);
            // Also ends once every fragment has been used, even if the last chain did not close.
            if (ways.size() == 0) {
                doneAllWays = true;
            }
        }

        return newWays;
    }

    /**
     * For a way that is an outer member of a multipolygon (its first multipolygon membership
     * decides), stitches each inner way into way.nodes with a two-way bridge so that a single
     * ear-clipping pass can triangulate the area around the holes. Ways that are not outer members
     * are left unchanged.
     */
    private void createSimplePolygonWay(OSMWay way, boolean ccw, Google2Cart g2c) {
        OSMRelation parentMultiPolygonRelation = null;
        String multiPolygonRelationRole = null;
        for (OSMMember member : way.parentRelationMembers) {
            OSMRelation relation = member.parentRelation;
            if (relation != null && relation.type != null && relation.type.equals("multipolygon")) {
                parentMultiPolygonRelation = relation;
                multiPolygonRelationRole = member.role;
                break;
            }
        }

        if (parentMultiPolygonRelation != null && multiPolygonRelationRole != null && multiPolygonRelationRole.equals("outer")) {
                OSMRelation multiPolygonRelation = parentMultiPolygonRelation;
                ArrayList<OSMMember> members = multiPolygonRelation.members;
                int numMembers = members.size();
                ArrayList<OSMWay> innerRings = new ArrayList<>(numMembers);
                for (int i = 0; i < numMembers; i++) {
                    OSMMember member = members.get(i);
                    if (member.role != null && member.role.equals("inner") && member.target instanceof OSMWay) {
                        OSMWay targetWay = (OSMWay) member.target;
                        innerRings.add(targetWay);
                    }
                }
                // innerRings lists every inner way so that a bridge can be tested against holes
                // other than the one being connected.
                int numInnerRings = innerRings.size();
                Point2d ringPoint = new Point2d();
                Vector2d ringVec = new Vector2d();
                Point2d segPoint = new Point2d();
                Vector2d segVec = new Vector2d();
                for (int i = 0; i < numMembers; i++) {
                    OSMMember member = members.get(i);
                    if (member.role != null && member.role.equals("inner") && member.target instanceof OSMWay) {
                        OSMWay innerWay = (OSMWay) member.target;
                        boolean innerWayCCW = innerWay.isCCW();
                        // The bridge always ends at the inner ring's first node; only the outer
                        // end is searched for.
                        int firstInnerNodeIndex = 0;
                        OSMNd firstInnerNode = innerWay.nodes.get(firstInnerNodeIndex);
                        int numInnerWayNodes = innerWay.nodes.size();
                        // for each node from 1 to numOuterRingNodes - 1 (because slot 0 and slot numOuterRingNodes-1 are the same)
                        // if the firstInnerNode-to-the-node segment intersects no other ring segment
                        // exit and there we have found 2 points for new segments
                        int matchingOuterRingNodeIndex = -1;
                        // Read per inner ring because way.nodes grows with each stitched hole, so
                        // later holes can bridge to nodes of earlier ones.
                        int numOuterRingNodes = way.nodes.size();
                        // Outer nodes are tried from index 1 on; the first whose segment to the
                        // hole's first node crosses no ring segment is used. The test runs in
                        // lon/lat, and touching at an endpoint counts as crossing in cross().
                        for (int j = 1; j < numOuterRingNodes; j++) {
                            OSMNd outerRingNode = way.nodes.get(j);
                            ringPoint.x = outerRingNode.lon;
                            ringPoint.y = outerRingNode.lat;
                            ringVec.x = firstInnerNode.lon - outerRingNode.lon;
                            ringVec.y = firstInnerNode.lat - outerRingNode.lat;

                            boolean outerRingNodeValid = true;
                            // check if outer ring segments cross ringVec
                            for (int k = 1; k < numOuterRingNodes; k++) {
                                boolean doCheck = true;
                                // The two outer segments that meet at candidate node j share its
                                // endpoint and would always count as crossing, so they are
                                // skipped.
                                if (k == j || k - 1 == j) doCheck = false;
                                if (j == 0 && k == numOuterRingNodes - 1) doCheck = false;
                                if (!doCheck) continue;
                                OSMNd outerN1 = way.nodes.get(k);
                                OSMNd outerN0 = way.nodes.get(k - 1);
                                segPoint.x = outerN0.lon;
                                segPoint.y = outerN0.lat;
                                segVec.x = outerN1.lon - outerN0.lon;
                                segVec.y = outerN1.lat - outerN0.lat;

                                if (cross(ringPoint, ringVec, segPoint, segVec)) {
                                    outerRingNodeValid = false;
                                    break;
                                }
                            }
                            // check if inner way segments cross ringVec
                            for (int k = 1; k < numInnerWayNodes; k++) {
                                boolean doCheck = true;
                                // Likewise the hole's segments at its first node are skipped: the
                                // first segment and, through the closing duplicate, the last one.
                                if (k == firstInnerNodeIndex || k - 1 == firstInnerNodeIndex) doCheck = false;
                                if (firstInnerNodeIndex == 0 && k == numInnerWayNodes - 1) doCheck = false;

                                if (!doCheck) continue;
                                OSMNd innerN1 = innerWay.nodes.get(k);
                                OSMNd innerN0 = innerWay.nodes.get(k - 1);
                                segPoint.x = innerN0.lon;
                                segPoint.y = innerN0.lat;
                                segVec.x = innerN1.lon - innerN0.lon;
                                segVec.y = innerN1.lat - innerN0.lat;

                                if (cross(ringPoint, ringVec, segPoint, segVec)) {
                                    outerRingNodeValid = false;
                                    break;
                                }
                            }

                            // check if other inner ring segments cross ringVec
                            for (int k = 0; k < numInnerRings; k++) {
                                // Every other hole of the relation must also stay clear of the
                                // bridge.
                                if (!outerRingNodeValid) break;
                                OSMWay innerRing = innerRings.get(k);
                                if (innerRing == innerWay) continue;
                                int numInnerRingNodes = innerRing.nodes.size();
                                for (int l = 1; l < numInnerRingNodes; l++) {

                                    OSMNd innerN1 = innerRing.nodes.get(l);
                                    OSMNd innerN0 = innerRing.nodes.get(l - 1);
                                    segPoint.x = innerN0.lon;
                                    segPoint.y = innerN0.lat;
                                    segVec.x = innerN1.lon - innerN0.lon;
                                    segVec.y = innerN1.lat - innerN0.lat;

                                    if (cross(ringPoint, ringVec, segPoint, segVec)) {
                                        outerRingNodeValid = false;
                                        break;
                                    }
                                }
                            }

                            if (outerRingNodeValid) {
                                matchingOuterRingNodeIndex = j;
                                break; // found a valid connecting node
                            }
                        }

                        // combine outer and inner rings by stitching outerway.nodes.get(matchingOuterRingNodeIndex) -> inner-ring-verts-from-firstInnerNodeIndex -> outerway.nodes.get(matchingOuterRingNodeIndex)
                        if (matchingOuterRingNodeIndex > -1) {
                            // The new list is outer[0..j-1], a clone of outer[j], the hole
                            // traversed from its first node back to it, then outer[j..end]; e.g. a
                            // five-node outer square and a five-node hole bridged at j = 1 give 11
                            // nodes. When no node qualifies, the hole is not stitched and the roof
                            // covers it.
                            ArrayList<OSMNd> newOuterNodes = new ArrayList<>(numOuterRingNodes + numInnerWayNodes);
                            for (int j = 0; j < matchingOuterRingNodeIndex; j++) {
                                newOuterNodes.add(way.nodes.get(j));
                            }
                            // The clone of outer[j] starts the bridge; outer[j] itself returns
                            // after the hole, so that corner appears twice.
                            newOuterNodes.add(way.nodes.get(matchingOuterRingNodeIndex).clone());
                            // When the hole runs in the same rotational direction as the outer
                            // ring it is walked backwards, so inside the combined list the hole
                            // always runs opposite to the boundary, as ear clipping needs for a
                            // cut-out area.
                            boolean reverseOrder = (ccw == innerWayCCW) ? true : false;
                            if (reverseOrder) {
                                // Backward walk: starts at the last slot, which repeats the first
                                // node, goes down to index 1, then appends a clone of the first
                                // node to close the hole before the bridge back.
                                for (int k = numInnerWayNodes - 1; k > 0; k--) {
                                    newOuterNodes.add(innerWay.nodes.get(k));
                                }
                                // duplicate first inner ring point as last to close off path with segment
                                newOuterNodes.add(innerWay.nodes.get(0).clone());
                            } else {
                                // duplicate first inner ring point to start segment off path
                                newOuterNodes.add(innerWay.nodes.get(0).clone());

                                for (int k = 1; k < numInnerWayNodes; k++) {
                                    newOuterNodes.add(innerWay.nodes.get(k));
                                }

                            }


                            for (int j = matchingOuterRingNodeIndex; j < numOuterRingNodes; j++) {
                                newOuterNodes.add(way.nodes.get(j));
                            }
                            // switch outer way nodes to reference newOuterNodes
                            way.nodes = newOuterNodes;
                            // Hole nodes may lack a Cartesian point because their own way may come
                            // later in the main loop or not qualify at all; any node still without
                            // one gets it here.
                            int numNodes = way.nodes.size();
                            // convert lat/lons into cart coordinates for the new way's points of newly added inner ring
                            for (int j = 0; j < numNodes; j++) {
                                OSMNd n = way.nodes.get(j);
                                if (n.cartPoint == null) {
                                    n.cartPoint = g2c.getCartPoint(n.lat, n.lon, 0.0);
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Emits one vertical quad per outline edge, from bottomLevel to cullisLevel, as two triangles
     * sharing one flat normal; n nodes give n - 1 quads, e.g. 24 vertices for a square's 5 nodes.
     */
    private void createWalls(OSMWay way, boolean ccw, boolean isInnerRingOfBuildingOrBuildingPart, float bottomLevel, float cullisLevel, ArrayList<Point3f> coordinatesTemp, ArrayList<Vector3f> normalsTemp, Vector3d cartCenter, Vector3f up) {
        Vector3d groundToCullis;
        Vector3d groundToBottom;
        groundToCullis = new Vector3d(up);
        groundToCullis.scale(cullisLevel);
        // Offset vectors: a node's Cartesian point plus cVector is that point relative to the tile
        // centre, raised cullisLevel along up; eVector does the same for bottomLevel. Heights
        // follow the tile's up vector, not each node's own vertical.
        Vector3d cVector = new Vector3d(groundToCullis.x - cartCenter.x, groundToCullis.y - cartCenter.y, groundToCullis.z - cartCenter.z);
        groundToBottom = new Vector3d(up);
        groundToBottom.scale(bottomLevel);
        Vector3d eVector = new Vector3d(groundToBottom.x - cartCenter.x, groundToBottom.y - cartCenter.y, groundToBottom.z - cartCenter.z);
        int numNodes = way.nodes.size();

        boolean done;
        int dir = 1;
        int end = 0;
        int i = 0;
        OSMNd lastNode;
        boolean reverseOrder;
        reverseOrder = false;
        // Walls are walked counter-clockwise for outer rings and clockwise for holes; with the
        // normal set to minus (up x edge), outer walls then face away from the building and hole
        // walls face into the hole.
        if (!ccw) {
            reverseOrder = true;
        }
        if (isInnerRingOfBuildingOrBuildingPart) {
            reverseOrder = (!reverseOrder) ? true : false;
            // invert reverseOrder for inner ring of building or building part
        }

        // A forward walk starts with node 0 as the previous corner and ends at the last slot; a
        // backward walk starts from the last slot and ends at index 0, so each edge is visited
        // once either way.
        if (!reverseOrder) {
            lastNode = way.nodes.get(0);
            dir = 1;
            i = 1;
            end = numNodes - 1;
        } else {
            lastNode = way.nodes.get(numNodes - 1);
            dir = -1;
            i = numNodes - 2;
            end = 0;
        }
        // The first wall's previous corner is the start node; its bottom and top points are
        // computed once and then handed on from quad to quad.
        Vector3d cart_lastBottomCoordinate = lastNode.cartPoint;
        Vector3d cart_lastTopCoordinate = new Vector3d(cart_lastBottomCoordinate);
        Point3f lastBottomCoordinate = new Point3f((float) (cart_lastBottomCoordinate.x + eVector.x), (float) (cart_lastBottomCoordinate.y + eVector.y), (float) (cart_lastBottomCoordinate.z + eVector.z));
        Point3f lastTopCoordinate = new Point3f((float) (cart_lastTopCoordinate.x + cVector.x), (float) (cart_lastTopCoordinate.y + cVector.y), (float) (cart_lastTopCoordinate.z + cVector.z));
        done = false;
        while (!done) {
            OSMNd node = way.nodes.get(i);
            Point3f bottomCoordinate = new Point3f((float) (node.cartPoint.x + eVector.x), (float) (node.cartPoint.y + eVector.y), (float) (node.cartPoint.z + eVector.z));
            Point3f topCoordinate = new Point3f((float) (node.cartPoint.x + cVector.x), (float) (node.cartPoint.y + cVector.y), (float) (node.cartPoint.z + cVector.z));
            // The vertex order lastBottom, bottom, top and top, lastTop, lastBottom gives both
            // triangles of the quad the same winding.
            coordinatesTemp.add(lastBottomCoordinate);
            coordinatesTemp.add(bottomCoordinate);
            coordinatesTemp.add(topCoordinate);
            coordinatesTemp.add(topCoordinate);
            coordinatesTemp.add(lastTopCoordinate);
            coordinatesTemp.add(lastBottomCoordinate);
            Vector3f along = new Vector3f(topCoordinate);
            along.sub(lastTopCoordinate);
            Vector3f normal = new Vector3f();
            normal.cross(up, along);
            normal.negate();
            normal.normalize();
            normalsTemp.add(normal);
            normalsTemp.add(normal);
            normalsTemp.add(normal);
            normalsTemp.add(normal);
            normalsTemp.add(normal);
            normalsTemp.add(normal);
            lastBottomCoordinate = bottomCoordinate;
            lastTopCoordinate = topCoordinate;
            if (i == end) done = true;
            i += dir;
        }
    }

    /**
     * Ear-clipping triangulation of the outline at roofTopLevel in lon/lat space, every triangle
     * with normal up. A pass walks consecutive corner triples counter-clockwise; a triple that
     * turns left and contains no other outline node becomes a triangle, and its middle node is
     * marked. Marked nodes are removed from way.nodes after the pass, so the caller's way loses
     * them, and passes repeat until fewer than four nodes remain. Example, unit square A, B, C, D,
     * A: the first pass emits A-B-C and C-D-A and removes B and D, leaving A, C, A.
     */
    private void createFlatRoof(OSMWay way, boolean ccw, float roofTopLevel, ArrayList<Point3f> coordinatesTemp, ArrayList<Vector3f> normalsTemp, Vector3d cartCenter, Vector3f up) {
        int numNodes = way.nodes.size();

        Vector3d groundToRoofTop = new Vector3d(up);
        groundToRoofTop.scale(roofTopLevel);
        Vector3d cVector = new Vector3d(groundToRoofTop.x - cartCenter.x, groundToRoofTop.y - cartCenter.y, groundToRoofTop.z - cartCenter.z);

        boolean roofComplete = false;
        // Limits the number of passes; a pass that clips nothing also stops the loop, leaving the
        // rest of the area untriangulated.
        int maxLoops = 50; // failsafe

        for (int loops = 0; !roofComplete && loops < maxLoops; loops++) {
            ArrayList<OSMNd> removeNodes = new ArrayList<>();
            boolean done;
            int dir;
            int end;
            int i;
            // Counter-clockwise rings are walked forward starting at triple (0, 1, 2), clockwise
            // ones backward starting at (n-1, n-2, n-3), so triples are always visited
            // counter-clockwise. The corner in the first and last slot is never a middle node, so
            // it is never clipped.
            if (ccw) {
                dir = 1;
                i = 2;
                end = numNodes - 1;
            } else {
                dir = -1;
                i = numNodes - 3;
                end = 0;
            }

            Vector2d currentEdge = new Vector2d();
            Vector2d nextEdge = new Vector2d();
            done = false;
            while (!done) {
                boolean triangleAdded = false;
                // i indexes the triple's last node; the other two are one and two steps back in
                // the walk direction.
                OSMNd lastNode = way.nodes.get(i - (dir * 2));
                OSMNd node = way.nodes.get(i - (dir * 1));
                OSMNd nextNode = way.nodes.get(i);
                currentEdge.set(node.lon - lastNode.lon, node.lat - lastNode.lat);
                nextEdge.set(nextNode.lon - node.lon, nextNode.lat - node.lat);
                // A positive z of the 2D cross product means a left turn, which is a convex corner
                // when walking counter-clockwise.
                boolean localCcw = (((currentEdge.x * nextEdge.y) - (currentEdge.y * nextEdge.x)) > 0.0) ? true : false;
                if (localCcw) {  // found an inner triangle that can be lopped off

                    boolean innerEdgeCrossesOuter = false;
                    // Any other node inside or on the candidate triangle blocks it; the three sign
                    // tests are all at least zero only for points inside a counter-clockwise
                    // triangle or on its edges. Nodes equal to a triangle corner are skipped, and
                    // starting at 1 skips slot 0, the repeat of the last node.
                    for (int n = 1; n < numNodes; n++) {
                        OSMNd node1 = way.nodes.get(n);
                        if (node1.equals(lastNode) || node1.equals(node) || node1.equals(nextNode)) {
                            continue;
                        }
                        boolean inside = ((((lastNode.lon - node1.lon) * (node.lat - node1.lat) - (lastNode.lat - node1.lat) * (node.lon - node1.lon)) >= 0.0)
                                && (((node.lon - node1.lon) * (nextNode.lat - node1.lat) - (node.lat - node1.lat) * (nextNode.lon - node1.lon)) >= 0.0)
                                && (((nextNode.lon - node1.lon) * (lastNode.lat - node1.lat) - (nextNode.lat - node1.lat) * (lastNode.lon - node1.lon)) >= 0.0));
                        if (inside) {
                            innerEdgeCrossesOuter = inside;
                            break;
                        }
                    }

                    if (!innerEdgeCrossesOuter) {
                        Point3f tp0 = new Point3f((float) (lastNode.cartPoint.x + cVector.x), (float) (lastNode.cartPoint.y + cVector.y), (float) (lastNode.cartPoint.z + cVector.z));
                        Point3f tp1 = new Point3f((float) (node.cartPoint.x + cVector.x), (float) (node.cartPoint.y + cVector.y), (float) (node.cartPoint.z + cVector.z));
                        Point3f tp2 = new Point3f((float) (nextNode.cartPoint.x + cVector.x), (float) (nextNode.cartPoint.y + cVector.y), (float) (nextNode.cartPoint.z + cVector.z));
                        coordinatesTemp.add(tp0);
                        coordinatesTemp.add(tp1);
                        coordinatesTemp.add(tp2);
                        // Every vertex of a flat roof gets the tile's up vector as its normal.
                        normalsTemp.add(up);
                        normalsTemp.add(up);
                        normalsTemp.add(up);
                        triangleAdded = true;
                        removeNodes.add(node);
                    }
                }
                // After a clip the walk jumps two ahead, so the next triple starts at the kept
                // nextNode and never uses the removed middle node; the pass ends if i was end or
                // if the jump would pass over end.
                if (triangleAdded) {
                    if (i == end) done = true;
                    if (i + dir == end) done = true;
                    i += dir * 2;
                } else {
                    if (i == end) done = true;
                    i += dir;
                }
            }

            // if we were able to lop off any triangles
            int numRemoveNodes = removeNodes.size();
            // Removal happens only after the pass so indices stayed valid during it; each call
            // removes the first matching element by object.
            for (int r = 0; r < numRemoveNodes; r++) {
                way.nodes.remove(removeNodes.get(r));
            }
            numNodes = way.nodes.size();
            // Four nodes (three corners plus the closing one) still need a triangle; below that
            // nothing is left.
            if (numNodes < 4) roofComplete = true; // no polygon left to tesselate
            if ((numRemoveNodes == 0) && !roofComplete) {
                // there should be solution at each pass, but if not then this is likely an error: complex polygon or features require some additional way of dealing with it
                Log.e(TAG,"numRemoveNodes == 0 && !roofComplete");
                roofComplete = true; // exit
            }
        }
    }

    // remove vertices that form a straight line with their neighbours
    private void removeStraightSections(OSMWay way) {
        // Near-collinear test: a corner goes when its incoming and outgoing edges differ in
        // direction by less than 0.1π (18°), measured between the Cartesian edge vectors.
        // Neighbours come from the unmodified list, so adjacent near-straight corners can both go.
        // Example: a rectangle with one extra point halfway along a side has six nodes. That point
        // is removed, leaving the five that a gabled, hipped or round roof needs.
        int numNodes = way.nodes.size();

        // Node 0's predecessor is slot n-2 because slot n-1 repeats node 0. When node 0 goes, its
        // copy in the last slot goes too, and the ring is closed again below by appending the new
        // first node.
        ArrayList<OSMNd> removeNodes = new ArrayList<>();
        for (int i = 0; i < numNodes - 1; i++) {
            int n1Idx = i - 1;
            if (n1Idx < 0) n1Idx = numNodes - 2;
            int n2Idx = i;
            int n3Idx = i + 1;
            OSMNd n1 = way.nodes.get(n1Idx);
            OSMNd n2 = way.nodes.get(n2Idx);
            OSMNd n3 = way.nodes.get(n3Idx);
            Vector3d e1 = new Vector3d(n2.cartPoint.x - n1.cartPoint.x, n2.cartPoint.y - n1.cartPoint.y, n2.cartPoint.z - n1.cartPoint.z);
            Vector3d e2 = new Vector3d(n3.cartPoint.x - n2.cartPoint.x, n3.cartPoint.y - n2.cartPoint.y, n3.cartPoint.z - n2.cartPoint.z);
            // e1.angle(e2) is the turn between the two edges, 0 for straight ahead; a spike that
            // doubles back measures near pi and is kept.
            double angle = e1.angle(e2);
            double tol = Math.PI * 0.1;
            if (angle < tol) {
                removeNodes.add(n2);
                if (i == 0) {
                    removeNodes.add(way.nodes.get(numNodes-1));
                }
            }
        }

        for (OSMNd removeNode : removeNodes) {
            way.nodes.remove(removeNode);
        }

        // reset the end vertex so that it matches the first vertex
        numNodes = way.nodes.size();
        // Restores the closing node after node 0 and its copy were removed, e.g. [A, B, C, D, A]
        // without A gives [B, C, D], which becomes [B, C, D, B].
        if (numNodes > 1 && !way.nodes.get(0).equals(way.nodes.get(numNodes - 1))) {
            way.nodes.add(way.nodes.get(0));
        }

    }
    /**
     * Dome, onion and spherical roofs differ only in the profile passed to the shared builder.
     */
    private void createDomeRoof(OSMWay way, boolean ccw, float relativeHeight, float roofBottomLevel, float cullisLevel, float roofHeight, ArrayList<Point3f> coordinatesTemp, ArrayList<Vector3f> normalsTemp, Vector3d cartCenter, Vector3f up) {
        createAxisRotaionProfileRoof(way, ccw, relativeHeight, roofBottomLevel, cullisLevel, roofHeight, coordinatesTemp, normalsTemp, cartCenter, up, domeProfile);
    }
    private void createOnionRoof(OSMWay way, boolean ccw, float relativeHeight, float roofBottomLevel, float cullisLevel, float roofHeight, ArrayList<Point3f> coordinatesTemp, ArrayList<Vector3f> normalsTemp, Vector3d cartCenter, Vector3f up) {
        createAxisRotaionProfileRoof(way, ccw, relativeHeight, roofBottomLevel, cullisLevel, roofHeight, coordinatesTemp, normalsTemp, cartCenter, up, onionProfile);
    }
    private void createSphericalRoof(OSMWay way, boolean ccw, float relativeHeight, float roofBottomLevel, float cullisLevel, float roofHeight, ArrayList<Point3f> coordinatesTemp, ArrayList<Vector3f> normalsTemp, Vector3d cartCenter, Vector3f up) {
        createAxisRotaionProfileRoof(way, ccw, relativeHeight, roofBottomLevel, cullisLevel, roofHeight, coordinatesTemp, normalsTemp, cartCenter, up, sphericalProfile);
    }
    /**
     * Sweeps a 2D profile around the roof. The roof centre is the average of the distinct corners
     * at cullis level; each corner and profile entry give the point centre + up * roofHeight * y +
     * (corner - centre) * x, so every corner gets its own curve. Adjacent curves are joined by
     * bands, with one triangle per edge closing to the apex, so each edge yields 7 * 6 + 3 = 45
     * vertices and a square yields 180. E.g. x = y = 0.70710677, a corner 10 m from the centre and
     * roofHeight 5 m give a point 7.07 m out and 3.54 m up.
     */
    private void createAxisRotaionProfileRoof(OSMWay way, boolean ccw, float relativeHeight, float roofBottomLevel, float cullisLevel, float roofHeight, ArrayList<Point3f> coordinatesTemp, ArrayList<Vector3f> normalsTemp, Vector3d cartCenter, Vector3f up, Point2f[] profile) {
        int numNodes = way.nodes.size();
        Point3d cartGroundCenter = new Point3d();
        for (int i = 1; i < numNodes; i++) {
            OSMNd n = way.nodes.get(i);
            cartGroundCenter.add(n.cartPoint);
        }
        // Divides by n - 1 because slot 0 was skipped as the repeat of the last node.
        cartGroundCenter.scale(1.0 / (numNodes - 1));
        Vector3d groundToCullis = new Vector3d(up);
        groundToCullis.scale(cullisLevel);
        Vector3d eVector = new Vector3d(groundToCullis.x - cartCenter.x, groundToCullis.y - cartCenter.y, groundToCullis.z - cartCenter.z);
        Vector3d groundToRoofTop = new Vector3d(up);
        groundToRoofTop.scale(roofBottomLevel + relativeHeight);

        Point3f roofCenterCoordinate = new Point3f((float) (cartGroundCenter.x + eVector.x), (float) (cartGroundCenter.y + eVector.y), (float) (cartGroundCenter.z + eVector.z));
        // The apex sits roofHeight above the roof centre along up.
        Point3f apexCoordinate = new Point3f(roofCenterCoordinate.x + (up.x * roofHeight), roofCenterCoordinate.y + (up.y * roofHeight), roofCenterCoordinate.z + (up.z * roofHeight));
        int numPolygonPoints = numNodes - 1;
        Point3f coordinates[][] = new Point3f[numPolygonPoints][PROFILE_NUM_POINTS];
        Vector3f roofCenterToCullisCoordinate = new Vector3f();
        for (int n = 0; n < numNodes - 1; n++) {
            OSMNd node = way.nodes.get(n);
            roofCenterToCullisCoordinate.set((float) (node.cartPoint.x + eVector.x), (float) (node.cartPoint.y + eVector.y), (float) (node.cartPoint.z + eVector.z));
            roofCenterToCullisCoordinate.sub(roofCenterCoordinate);
            for (int j = 0; j < PROFILE_NUM_POINTS; j++) {
                float outScale = profile[j].x;
                float upScale = profile[j].y;
                coordinates[n][j] = new Point3f(roofCenterCoordinate.x + (upScale * roofHeight * up.x) + (roofCenterToCullisCoordinate.x * outScale),
                                         roofCenterCoordinate.y + (upScale * roofHeight * up.y) + (roofCenterToCullisCoordinate.y * outScale),
                                         roofCenterCoordinate.z + (upScale * roofHeight * up.z) + (roofCenterToCullisCoordinate.z * outScale));
            }
        }

        boolean done;
        int dir;
        int end;
        int i;
        // Corners are visited counter-clockwise; n0 is the previous corner in that order and wraps
        // at either end, e.g. for i = 0 on a forward walk n0 is the last corner.
        if (ccw) {
            dir = 1;
            i = 0;
            end = numPolygonPoints - 1;
        } else {
            dir = -1;
            i = numPolygonPoints - 1;
            end = 0;
        }
        done = false;

        while (!done) {
            int n0 = i - dir;
            if (n0 == numPolygonPoints) {
                n0 = 0;
            } else if (n0 == -1) {
                n0 = numPolygonPoints - 1;
            }
            int n1 = i;

            // Each band is two triangles sharing the normal of the first, the cross product of its
            // edges from n0's lower point.
            for (int j = 1; j < PROFILE_NUM_POINTS; j++) {
                int j0 = j-1;
                int j1 = j;
                coordinatesTemp.add(coordinates[n0][j0]);
                coordinatesTemp.add(coordinates[n1][j0]);
                coordinatesTemp.add(coordinates[n1][j1]);
                float v1x = coordinates[n1][j0].x - coordinates[n0][j0].x;
                float v1y = coordinates[n1][j0].y - coordinates[n0][j0].y;
                float v1z = coordinates[n1][j0].z - coordinates[n0][j0].z;
                float v2x = coordinates[n1][j1].x - coordinates[n0][j0].x;
                float v2y = coordinates[n1][j1].y - coordinates[n0][j0].y;
                float v2z = coordinates[n1][j1].z - coordinates[n0][j0].z;

                float nt0x = (v1y * v2z) - (v1z * v2y);
                float nt0y = (v2x * v1z) - (v2z * v1x);
                float nt0z = (v1x * v2y) - (v1y * v2x);
                Vector3f nt0 = new Vector3f(nt0x,nt0y,nt0z);
                nt0.normalize();
                normalsTemp.add(nt0);
                normalsTemp.add(nt0);
                normalsTemp.add(nt0);
                coordinatesTemp.add(coordinates[n1][j1]);
                coordinatesTemp.add(coordinates[n0][j1]);
                coordinatesTemp.add(coordinates[n0][j0]);
                normalsTemp.add(nt0);
                normalsTemp.add(nt0);
                normalsTemp.add(nt0);
            }
            // Top triangle from the last ring of both corners to the apex.
            int j0 = PROFILE_NUM_POINTS-1;
            coordinatesTemp.add(coordinates[n0][j0]);
            coordinatesTemp.add(coordinates[n1][j0]);
            coordinatesTemp.add(apexCoordinate);
            float v1x = coordinates[n1][j0].x - coordinates[n0][j0].x;
            float v1y = coordinates[n1][j0].y - coordinates[n0][j0].y;
            float v1z = coordinates[n1][j0].z - coordinates[n0][j0].z;
            float v2x = apexCoordinate.x - coordinates[n0][j0].x;
            float v2y = apexCoordinate.y - coordinates[n0][j0].y;
            float v2z = apexCoordinate.z - coordinates[n0][j0].z;

            float ntx = (v1y * v2z) - (v1z * v2y);
            float nty = (v2x * v1z) - (v2z * v1x);
            float ntz = (v1x * v2y) - (v1y * v2x);
            Vector3f nt = new Vector3f(ntx,nty,ntz);
            nt.normalize();
            normalsTemp.add(nt);
            normalsTemp.add(nt);
            normalsTemp.add(nt);

            if (i == end) done = true;
            i += dir;
        }

    }
    /**
     * Gabled roof for exactly four corners (five nodes); any other count returns false so the
     * caller can fall back. Corners are labelled n0..n3 counter-clockwise. With ALONG the labels
     * rotate when needed so that side n0-n1 is not longer than side n1-n2, with ACROSS so that
     * n0-n1 is not the shorter side, and any other value keeps the order. The ridge joins the
     * midpoints of n0-n1 and n2-n3 at level bottomLevel + height; e.g. a 20 x 10 m rectangle with
     * ALONG gets a 20 m ridge between the midpoints of its 10 m ends.
     */
    private boolean createGabledRoof(OSMWay way, boolean ccw, float height, float bottomLevel, float cullisLevel, ArrayList<Point3f> coordinatesTemp, ArrayList<Vector3f> normalsTemp, Vector3d cartCenter, Vector3f up) {
        // we know we must have > 3 vertices and if isClosedRing() then nodes.get(0) will equal nodes.get(nodes.size()-1)
        // so we can assume there are at least 3 vertices before the closing one
        int roofOrientation = way.getRoofOrientation();
        boolean built = false;
        Vector3f v0 = new Vector3f();
        Vector3f v1 = new Vector3f();
        Vector3d groundToCullis = new Vector3d(up);
        groundToCullis.scale(cullisLevel);
        Vector3d eVector = new Vector3d(groundToCullis.x - cartCenter.x, groundToCullis.y - cartCenter.y, groundToCullis.z - cartCenter.z);
        Vector3d groundToRoofTop = new Vector3d(up);
        groundToRoofTop.scale(bottomLevel + height);
        Vector3d cVector = new Vector3d(groundToRoofTop.x - cartCenter.x, groundToRoofTop.y - cartCenter.y, groundToRoofTop.z - cartCenter.z);
        int numNodes = way.nodes.size();
        // Any other node count returns false without touching the buckets.
        if (numNodes == 5) {
            OSMNd n0, n1, n2, n3, temp;
            if (ccw) {
                n0 = way.nodes.get(0);
                n1 = way.nodes.get(1);
                n2 = way.nodes.get(2);
                n3 = way.nodes.get(3);
            } else {
                n0 = way.nodes.get(3);
                n1 = way.nodes.get(2);
                n2 = way.nodes.get(1);
                n3 = way.nodes.get(0);
            }
            Vector3d side0 = new Vector3d(n1.cartPoint);
            side0.sub(n0.cartPoint);
            double sideLength0 = side0.length();
            Vector3d side1 = new Vector3d(n2.cartPoint);
            side1.sub(n1.cartPoint);
            double sideLength1 = side1.length();
            if (roofOrientation == OSMBuildingObject.ROOF_ORIENTATION_ALONG) {
                if (sideLength1 > sideLength0) {
                } else {
                    // (if not) inc verts so that side 0 is long side for gable
                    temp = n0;
                    n0 = n1;
                    n1 = n2;
                    n2 = n3;
                    n3 = temp;
                }
            } else if (roofOrientation == OSMBuildingObject.ROOF_ORIENTATION_ACROSS) {
                if (sideLength0 > sideLength1) {

                } else {
                    // (if not) inc verts so that side 0 is long side for gable
                    temp = n0;
                    n0 = n1;
                    n1 = n2;
                    n2 = n3;
                    n3 = temp;
                }
            }
            // Apex points are the side midpoints lifted by cVector; cullis points are the corners
            // lifted by eVector.
            Point3f apexPoint0 = new Point3f((float) (((n0.cartPoint.x + n1.cartPoint.x) / 2.0) + cVector.x), (float) (((n0.cartPoint.y + n1.cartPoint.y) / 2.0) + cVector.y), (float) (((n0.cartPoint.z + n1.cartPoint.z) / 2.0) + cVector.z));
            Point3f apexPoint1 = new Point3f((float) (((n2.cartPoint.x + n3.cartPoint.x) / 2.0) + cVector.x), (float) (((n2.cartPoint.y + n3.cartPoint.y) / 2.0) + cVector.y), (float) (((n2.cartPoint.z + n3.cartPoint.z) / 2.0) + cVector.z));

            Point3f cullisPoint0 = new Point3f((float) (n0.cartPoint.x + eVector.x), (float) (n0.cartPoint.y + eVector.y), (float) (n0.cartPoint.z + eVector.z));
            Point3f cullisPoint1 = new Point3f((float) (n1.cartPoint.x + eVector.x), (float) (n1.cartPoint.y + eVector.y), (float) (n1.cartPoint.z + eVector.z));
            Point3f cullisPoint2 = new Point3f((float) (n2.cartPoint.x + eVector.x), (float) (n2.cartPoint.y + eVector.y), (float) (n2.cartPoint.z + eVector.z));
            Point3f cullisPoint3 = new Point3f((float) (n3.cartPoint.x + eVector.x), (float) (n3.cartPoint.y + eVector.y), (float) (n3.cartPoint.z + eVector.z));

            // Eight triangles: a gable end over n0-n1 and one over n2-n3, then each roof slope as
            // two triangles sharing one normal.
            coordinatesTemp.add(cullisPoint0);
            coordinatesTemp.add(cullisPoint1);
            coordinatesTemp.add(apexPoint0);
            v0.x = cullisPoint1.x - cullisPoint0.x;
            v0.y = cullisPoint1.y - cullisPoint0.y;
            v0.z = cullisPoint1.z - cullisPoint0.z;
            v1.x = apexPoint0.x - cullisPoint0.x;
            v1.y = apexPoint0.y - cullisPoint0.y;
            v1.z = apexPoint0.z - cullisPoint0.z;
            Vector3f apexFace0Normal = new Vector3f();
            apexFace0Normal.cross(v0, v1);
            apexFace0Normal.normalize();
            normalsTemp.add(apexFace0Normal);
            normalsTemp.add(apexFace0Normal);
            normalsTemp.add(apexFace0Normal);

            coordinatesTemp.add(cullisPoint2);
            coordinatesTemp.add(cullisPoint3);
            coordinatesTemp.add(apexPoint1);
            v0.x = cullisPoint3.x - cullisPoint2.x;
            v0.y = cullisPoint3.y - cullisPoint2.y;
            v0.z = cullisPoint3.z - cullisPoint2.z;
            v1.x = apexPoint1.x - cullisPoint2.x;
            v1.y = apexPoint1.y - cullisPoint2.y;
            v1.z = apexPoint1.z - cullisPoint2.z;
            Vector3f apexFace1Normal = new Vector3f();
            apexFace1Normal.cross(v0, v1);
            apexFace1Normal.normalize();
            normalsTemp.add(apexFace1Normal);
            normalsTemp.add(apexFace1Normal);
            normalsTemp.add(apexFace1Normal);

            // The slope over side n1-n2 reuses its first triangle's normal for the second
            // triangle.
            coordinatesTemp.add(cullisPoint1);
            coordinatesTemp.add(cullisPoint2);
            coordinatesTemp.add(apexPoint0);
            v0.x = cullisPoint2.x - cullisPoint1.x;
            v0.y = cullisPoint2.y - cullisPoint1.y;
            v0.z = cullisPoint2.z - cullisPoint1.z;
            v1.x = apexPoint0.x - cullisPoint1.x;
            v1.y = apexPoint0.y - cullisPoint1.y;
            v1.z = apexPoint0.z - cullisPoint1.z;
            Vector3f roofFace0Normal = new Vector3f();
            roofFace0Normal.cross(v0, v1);
            roofFace0Normal.normalize();
            normalsTemp.add(roofFace0Normal);
            normalsTemp.add(roofFace0Normal);
            normalsTemp.add(roofFace0Normal);

            coordinatesTemp.add(cullisPoint2);
            coordinatesTemp.add(apexPoint1);
            coordinatesTemp.add(apexPoint0);
            normalsTemp.add(roofFace0Normal);
            normalsTemp.add(roofFace0Normal);
            normalsTemp.add(roofFace0Normal);


            coordinatesTemp.add(cullisPoint3);
            coordinatesTemp.add(cullisPoint0);
            coordinatesTemp.add(apexPoint1);
            v0.x = cullisPoint0.x - cullisPoint3.x;
            v0.y = cullisPoint0.y - cullisPoint3.y;
            v0.z = cullisPoint0.z - cullisPoint3.z;
            v1.x = apexPoint1.x - cullisPoint3.x;
            v1.y = apexPoint1.y - cullisPoint3.y;
            v1.z = apexPoint1.z - cullisPoint3.z;
            Vector3f roofFace1Normal = new Vector3f();
            roofFace1Normal.cross(v0, v1);
            roofFace1Normal.normalize();
            normalsTemp.add(roofFace1Normal);
            normalsTemp.add(roofFace1Normal);
            normalsTemp.add(roofFace1Normal);

            coordinatesTemp.add(cullisPoint0);
            coordinatesTemp.add(apexPoint0);
            coordinatesTemp.add(apexPoint1);
            normalsTemp.add(roofFace1Normal);
            normalsTemp.add(roofFace1Normal);
            normalsTemp.add(roofFace1Normal);
            built = true;
        }
        return built;
    }

    /**
     * Barrel roof for exactly four corners, with the same corner labelling and orientation rules
     * as the gabled roof. Over the midpoints of sides n0-n1 and n2-n3 an arc of 9 points runs from
     * one corner up roofHeight and down to the other corner; strips between matching arc points
     * form the curved surface, and fans from each side midpoint close the two ends. 8 segments of
     * 4 triangles give 96 vertices.
     */
    private boolean createRoundRoof(OSMWay way, boolean ccw, float height, float cullisLevel, float roofHeight, ArrayList<Point3f> coordinatesTemp, ArrayList<Vector3f> normalsTemp, Vector3d cartCenter, Vector3f up) {
        // we know we must have > 3 vertices and if isClosedRing() then nodes.get(0) will equal nodes.get(nodes.size()-1)
        // so we can assume there are at least 3 vertices before the closing one
        int roofOrientation = way.getRoofOrientation();
        boolean built = false;
        Vector3d groundToCullis = new Vector3d(up);
        groundToCullis.scale(cullisLevel);
        Vector3d eVector = new Vector3d(groundToCullis.x - cartCenter.x, groundToCullis.y - cartCenter.y, groundToCullis.z - cartCenter.z);
        int numNodes = way.nodes.size();
        if (numNodes == 5) {
            OSMNd n0, n1, n2, n3, temp;
            if (ccw) {
                n0 = way.nodes.get(0);
                n1 = way.nodes.get(1);
                n2 = way.nodes.get(2);
                n3 = way.nodes.get(3);
            } else {
                n0 = way.nodes.get(3);
                n1 = way.nodes.get(2);
                n2 = way.nodes.get(1);
                n3 = way.nodes.get(0);
            }
            Vector3d side0 = new Vector3d(n1.cartPoint);
            side0.sub(n0.cartPoint);
            double sideLength0 = side0.length();
            Vector3d side1 = new Vector3d(n2.cartPoint);
            side1.sub(n1.cartPoint);
            double sideLength1 = side1.length();
            if (roofOrientation == OSMBuildingObject.ROOF_ORIENTATION_ALONG) {
                if (sideLength1 > sideLength0) {
                } else {
                    // (if not) inc verts so that side 0 is long side for gable
                    temp = n0;
                    n0 = n1;
                    n1 = n2;
                    n2 = n3;
                    n3 = temp;
                }
            } else if (roofOrientation == OSMBuildingObject.ROOF_ORIENTATION_ACROSS) {
                if (sideLength0 > sideLength1) {

                } else {
                    // (if not) inc verts so that side 0 is long side for gable
                    temp = n0;
                    n0 = n1;
                    n1 = n2;
                    n2 = n3;
                    n3 = temp;
                }
            }

            Point3f side0CullisMiddlePoint = new Point3f((float) (((n0.cartPoint.x + n1.cartPoint.x) / 2.0) + eVector.x), (float) (((n0.cartPoint.y + n1.cartPoint.y) / 2.0) + eVector.y), (float) (((n0.cartPoint.z + n1.cartPoint.z) / 2.0) + eVector.z));
            Point3f side1CullisMiddlePoint = new Point3f((float) (((n2.cartPoint.x + n3.cartPoint.x) / 2.0) + eVector.x), (float) (((n2.cartPoint.y + n3.cartPoint.y) / 2.0) + eVector.y), (float) (((n2.cartPoint.z + n3.cartPoint.z) / 2.0) + eVector.z));

            Point3f cullisPoint0 = new Point3f((float) (n0.cartPoint.x + eVector.x), (float) (n0.cartPoint.y + eVector.y), (float) (n0.cartPoint.z + eVector.z));
            Point3f cullisPoint1 = new Point3f((float) (n1.cartPoint.x + eVector.x), (float) (n1.cartPoint.y + eVector.y), (float) (n1.cartPoint.z + eVector.z));
            Point3f cullisPoint2 = new Point3f((float) (n2.cartPoint.x + eVector.x), (float) (n2.cartPoint.y + eVector.y), (float) (n2.cartPoint.z + eVector.z));
            Point3f cullisPoint3 = new Point3f((float) (n3.cartPoint.x + eVector.x), (float) (n3.cartPoint.y + eVector.y), (float) (n3.cartPoint.z + eVector.z));

            Vector3f side0HalfSideVector = new Vector3f((0.5f * (cullisPoint1.x - cullisPoint0.x)), (0.5f * (cullisPoint1.y - cullisPoint0.y)), (0.5f * (cullisPoint1.z - cullisPoint0.z)));
            // Side 1's half vector runs from n3 to n2, parallel to side 0's from n0 to n1, so arc
            // points with the same index face each other.
            Vector3f side1HalfSideVector = new Vector3f ((0.5f * (cullisPoint2.x - cullisPoint3.x)), (0.5f * (cullisPoint2.y - cullisPoint3.y)), (0.5f * (cullisPoint2.z - cullisPoint3.z)));
            Vector3f side0Normal = new Vector3f();
            side0Normal.cross(side0HalfSideVector, up);
            side0Normal.normalize();
            Vector3f side1Normal = new Vector3f();
            side1Normal.cross(up, side1HalfSideVector);
            side1Normal.normalize();


            Vector3f sideUpVector = new Vector3f(up);
            sideUpVector.scale(roofHeight);

            int numSegments = 8;
            Point3f[] side0Coordinates = new Point3f[9];
            Point3f[] side1Coordinates = new Point3f[9];
            for (int i = 0; i < 9; i++) {
                // The angle falls from pi/2 to -pi/2 in eighths; outScale = sin and upScale = cos
                // trace a half-ellipse with half the side as horizontal radius and roofHeight as
                // vertical radius. E.g. with a 10 m side and roofHeight 4 m, point i = 2 lies 3.54
                // m from the midpoint and 2.83 m up.
                double angle = -(((double) i / numSegments * Math.PI) - HALF_PI);
                float outScale = (float) Math.sin(angle);
                float upScale = (float) Math.cos(angle);
                side0Coordinates[i] = new Point3f(side0CullisMiddlePoint.x + (upScale * sideUpVector.x) + (outScale * side0HalfSideVector.x),
                        side0CullisMiddlePoint.y + (upScale * sideUpVector.y) + (outScale * side0HalfSideVector.y),
                        side0CullisMiddlePoint.z + (upScale * sideUpVector.z) + (outScale * side0HalfSideVector.z));
                side1Coordinates[i] = new Point3f(side1CullisMiddlePoint.x + (upScale * sideUpVector.x) + (outScale * side1HalfSideVector.x),
                        side1CullisMiddlePoint.y + (upScale * sideUpVector.y) + (outScale * side1HalfSideVector.y),
                        side1CullisMiddlePoint.z + (upScale * sideUpVector.z) + (outScale * side1HalfSideVector.z));
            }

            // Per segment: two strip triangles sharing one normal and one triangle in each end
            // fan.
            for (int i = 1; i < 9; i++) {
                int k = i-1;
                int l = i;
                coordinatesTemp.add(side0Coordinates[k]);
                coordinatesTemp.add(side1Coordinates[k]);
                coordinatesTemp.add(side1Coordinates[l]);
                float v1x = side1Coordinates[k].x - side0Coordinates[k].x;
                float v1y = side1Coordinates[k].y - side0Coordinates[k].y;
                float v1z = side1Coordinates[k].z - side0Coordinates[k].z;
                float v2x = side1Coordinates[l].x - side0Coordinates[k].x;
                float v2y = side1Coordinates[l].y - side0Coordinates[k].y;
                float v2z = side1Coordinates[l].z - side0Coordinates[k].z;

                float nt0x = (v1y * v2z) - (v1z * v2y);
                float nt0y = (v2x * v1z) - (v2z * v1x);
                float nt0z = (v1x * v2y) - (v1y * v2x);
                Vector3f nt0 = new Vector3f(nt0x,nt0y,nt0z);
                nt0.normalize();
                normalsTemp.add(nt0);
                normalsTemp.add(nt0);
                normalsTemp.add(nt0);

                coordinatesTemp.add(side0CullisMiddlePoint);
                coordinatesTemp.add(side0Coordinates[k]);
                coordinatesTemp.add(side0Coordinates[l]);
                normalsTemp.add(side0Normal);
                normalsTemp.add(side0Normal);
                normalsTemp.add(side0Normal);

                coordinatesTemp.add(side1Coordinates[l]);
                coordinatesTemp.add(side0Coordinates[l]);
                coordinatesTemp.add(side0Coordinates[k]);
                normalsTemp.add(nt0);
                normalsTemp.add(nt0);
                normalsTemp.add(nt0);

                coordinatesTemp.add(side1CullisMiddlePoint);
                coordinatesTemp.add(side1Coordinates[l]);
                coordinatesTemp.add(side1Coordinates[k]);
                normalsTemp.add(side1Normal);
                normalsTemp.add(side1Normal);
                normalsTemp.add(side1Normal);
            }

            built = true;
        }
        return built;
    }

    /**
     * Hipped roof for exactly four corners, labelled as for the gabled roof; for ALONG and ACROSS,
     * shortLength ends as the shorter of the two side lengths. The ridge between the midpoints of
     * n0-n1 and n2-n3 is then shortened at each end by half the short side, capped at half the
     * ridge so the ends at most meet. E.g. a 20 x 10 m rectangle with ALONG: the 20 m ridge loses
     * 5 m at each end (factor 0.25), leaving 10 m; a 10 m square collapses the ridge to a point.
     */
    private boolean createHippedRoof(OSMWay way, boolean ccw, float height, float bottomLevel, float cullisLevel, ArrayList<Point3f> coordinatesTemp, ArrayList<Vector3f> normalsTemp, Vector3d cartCenter, Vector3f up) {
        // we know we must have > 3 vertices and if isClosedRing() then nodes.get(0) will equal nodes.get(nodes.size()-1)
        // so we can assume there are at least 3 vertices before the closing one
        int roofOrientation = way.getRoofOrientation();
        boolean built = false;
        Vector3f v0 = new Vector3f();
        Vector3f v1 = new Vector3f();
        Vector3d groundToCullis = new Vector3d(up);
        groundToCullis.scale(cullisLevel);
        Vector3d eVector = new Vector3d(groundToCullis.x - cartCenter.x, groundToCullis.y - cartCenter.y, groundToCullis.z - cartCenter.z);
        Vector3d groundToRoofTop = new Vector3d(up);
        groundToRoofTop.scale(bottomLevel + height);
        Vector3d cVector = new Vector3d(groundToRoofTop.x - cartCenter.x, groundToRoofTop.y - cartCenter.y, groundToRoofTop.z - cartCenter.z);
        int numNodes = way.nodes.size();
        if (numNodes == 5) {
            OSMNd n0, n1, n2, n3, temp;
            if (ccw) {
                n0 = way.nodes.get(0);
                n1 = way.nodes.get(1);
                n2 = way.nodes.get(2);
                n3 = way.nodes.get(3);
            } else {
                n0 = way.nodes.get(3);
                n1 = way.nodes.get(2);
                n2 = way.nodes.get(1);
                n3 = way.nodes.get(0);
            }
            Vector3d side0 = new Vector3d(n1.cartPoint);
            side0.sub(n0.cartPoint);
            double sideLength0 = side0.length();
            Vector3d side1 = new Vector3d(n2.cartPoint);
            side1.sub(n1.cartPoint);
            double sideLength1 = side1.length();
            double shortLength = sideLength0;
            if (roofOrientation == OSMBuildingObject.ROOF_ORIENTATION_ALONG) {
                if (sideLength1 > sideLength0) {
                } else {
                    // (if not) inc verts so that side 0 is long side for gable
                    temp = n0;
                    n0 = n1;
                    n1 = n2;
                    n2 = n3;
                    n3 = temp;
                    shortLength = sideLength1;
                }
            } else if (roofOrientation == OSMBuildingObject.ROOF_ORIENTATION_ACROSS) {
                if (sideLength0 > sideLength1) {
                    shortLength = sideLength1;
                } else {
                    // (if not) inc verts so that side 0 is long side for gable
                    temp = n0;
                    n0 = n1;
                    n1 = n2;
                    n2 = n3;
                    n3 = temp;
                }
            }

            Point3f apexPoint0 = new Point3f((float) (((n0.cartPoint.x + n1.cartPoint.x) / 2.0) + cVector.x), (float) (((n0.cartPoint.y + n1.cartPoint.y) / 2.0) + cVector.y), (float) (((n0.cartPoint.z + n1.cartPoint.z) / 2.0) + cVector.z));
            Point3f apexPoint1 = new Point3f((float) (((n2.cartPoint.x + n3.cartPoint.x) / 2.0) + cVector.x), (float) (((n2.cartPoint.y + n3.cartPoint.y) / 2.0) + cVector.y), (float) (((n2.cartPoint.z + n3.cartPoint.z) / 2.0) + cVector.z));

            Vector3f ridgeVector = new Vector3f(apexPoint1);
            ridgeVector.sub(apexPoint0);
            float ridgeLength = ridgeVector.length();
            double inwards = (shortLength / 2.0);
            double inwardsFactor = inwards / ridgeLength;
            // A factor of 0.5 moves both ridge ends to the ridge's midpoint.
            if (inwardsFactor > 0.5) inwardsFactor = 0.5;
            apexPoint0.x += ridgeVector.x * inwardsFactor;
            apexPoint0.y += ridgeVector.y * inwardsFactor;
            apexPoint0.z += ridgeVector.z * inwardsFactor;
            apexPoint1.x -= ridgeVector.x * inwardsFactor;
            apexPoint1.y -= ridgeVector.y * inwardsFactor;
            apexPoint1.z -= ridgeVector.z * inwardsFactor;

            Point3f cullisPoint0 = new Point3f((float) (n0.cartPoint.x + eVector.x), (float) (n0.cartPoint.y + eVector.y), (float) (n0.cartPoint.z + eVector.z));
            Point3f cullisPoint1 = new Point3f((float) (n1.cartPoint.x + eVector.x), (float) (n1.cartPoint.y + eVector.y), (float) (n1.cartPoint.z + eVector.z));
            Point3f cullisPoint2 = new Point3f((float) (n2.cartPoint.x + eVector.x), (float) (n2.cartPoint.y + eVector.y), (float) (n2.cartPoint.z + eVector.z));
            Point3f cullisPoint3 = new Point3f((float) (n3.cartPoint.x + eVector.x), (float) (n3.cartPoint.y + eVector.y), (float) (n3.cartPoint.z + eVector.z));

            // Triangle layout matches the gabled roof: two hip ends, then two slopes of two
            // triangles each.
            coordinatesTemp.add(cullisPoint0);
            coordinatesTemp.add(cullisPoint1);
            coordinatesTemp.add(apexPoint0);
            v0.x = cullisPoint1.x - cullisPoint0.x;
            v0.y = cullisPoint1.y - cullisPoint0.y;
            v0.z = cullisPoint1.z - cullisPoint0.z;
            v1.x = apexPoint0.x - cullisPoint0.x;
            v1.y = apexPoint0.y - cullisPoint0.y;
            v1.z = apexPoint0.z - cullisPoint0.z;
            Vector3f apexFace0Normal = new Vector3f();
            apexFace0Normal.cross(v0, v1);
            apexFace0Normal.normalize();
            normalsTemp.add(apexFace0Normal);
            normalsTemp.add(apexFace0Normal);
            normalsTemp.add(apexFace0Normal);

            coordinatesTemp.add(cullisPoint2);
            coordinatesTemp.add(cullisPoint3);
            coordinatesTemp.add(apexPoint1);
            v0.x = cullisPoint3.x - cullisPoint2.x;
            v0.y = cullisPoint3.y - cullisPoint2.y;
            v0.z = cullisPoint3.z - cullisPoint2.z;
            v1.x = apexPoint1.x - cullisPoint2.x;
            v1.y = apexPoint1.y - cullisPoint2.y;
            v1.z = apexPoint1.z - cullisPoint2.z;
            Vector3f apexFace1Normal = new Vector3f();
            apexFace1Normal.cross(v0, v1);
            apexFace1Normal.normalize();
            normalsTemp.add(apexFace1Normal);
            normalsTemp.add(apexFace1Normal);
            normalsTemp.add(apexFace1Normal);

            coordinatesTemp.add(cullisPoint1);
            coordinatesTemp.add(cullisPoint2);
            coordinatesTemp.add(apexPoint0);
            v0.x = cullisPoint2.x - cullisPoint1.x;
            v0.y = cullisPoint2.y - cullisPoint1.y;
            v0.z = cullisPoint2.z - cullisPoint1.z;
            v1.x = apexPoint0.x - cullisPoint1.x;
            v1.y = apexPoint0.y - cullisPoint1.y;
            v1.z = apexPoint0.z - cullisPoint1.z;
            Vector3f roofFace0Normal = new Vector3f();
            roofFace0Normal.cross(v0, v1);
            roofFace0Normal.normalize();
            normalsTemp.add(roofFace0Normal);
            normalsTemp.add(roofFace0Normal);
            normalsTemp.add(roofFace0Normal);

            coordinatesTemp.add(cullisPoint2);
            coordinatesTemp.add(apexPoint1);
            coordinatesTemp.add(apexPoint0);
            normalsTemp.add(roofFace0Normal);
            normalsTemp.add(roofFace0Normal);
            normalsTemp.add(roofFace0Normal);


            coordinatesTemp.add(cullisPoint3);
            coordinatesTemp.add(cullisPoint0);
            coordinatesTemp.add(apexPoint1);
            v0.x = cullisPoint0.x - cullisPoint3.x;
            v0.y = cullisPoint0.y - cullisPoint3.y;
            v0.z = cullisPoint0.z - cullisPoint3.z;
            v1.x = apexPoint1.x - cullisPoint3.x;
            v1.y = apexPoint1.y - cullisPoint3.y;
            v1.z = apexPoint1.z - cullisPoint3.z;
            Vector3f roofFace1Normal = new Vector3f();
            roofFace1Normal.cross(v0, v1);
            roofFace1Normal.normalize();
            normalsTemp.add(roofFace1Normal);
            normalsTemp.add(roofFace1Normal);
            normalsTemp.add(roofFace1Normal);

            coordinatesTemp.add(cullisPoint0);
            coordinatesTemp.add(apexPoint0);
            coordinatesTemp.add(apexPoint1);
            normalsTemp.add(roofFace1Normal);
            normalsTemp.add(roofFace1Normal);
            normalsTemp.add(roofFace1Normal);
            built = true;
        }
        return built;
    }

    /**
     * Single-plane sloped roof. Each point's height above the cullis is heightScale times its
     * distance from nearNode measured against slopeVector, so the roof rises from the cullis on
     * the low side to cullis + roofHeight on the far side. With createWalls it also draws walls
     * whose tops follow the slope, then triangulates the roof by ear clipping as the flat roof
     * does, removing nodes from way.nodes.
     */
    private void createSkillion(OSMWay way, boolean ccw, float height, float bottomLevel, float cullisLevel, float roofHeight, ArrayList<Point3f> coordinatesTemp, ArrayList<Vector3f> normalsTemp, Vector3d cartCenter, Vector3f up, boolean createWalls) {
        boolean done;
        int dir;
        int end;
        int i;
        Vector3d groundToBottom = new Vector3d(up);
        groundToBottom.scale(bottomLevel);
        Vector3d fVector = new Vector3d(groundToBottom.x - cartCenter.x, groundToBottom.y - cartCenter.y, groundToBottom.z - cartCenter.z);
        Vector3d groundToCullis = new Vector3d(up);
        groundToCullis.scale(cullisLevel);
        Vector3d eVector = new Vector3d(groundToCullis.x - cartCenter.x, groundToCullis.y - cartCenter.y, groundToCullis.z - cartCenter.z);
        int numNodes = way.nodes.size();
        // Fewer than four nodes means fewer than three distinct corners; nothing is drawn.
        if (numNodes < 4) return;
        OSMNd nearNode = null;
        float roofSlopeDirection = way.getRoofSlopeDirection();
        // When the way has no slope direction, a multipolygon parent's value is used; with several
        // such parents the last one wins.
        if (Float.isNaN(roofSlopeDirection)) {
            for (OSMMember parentRelationMember : way.parentRelationMembers) {
                if (parentRelationMember.parentRelation != null && parentRelationMember.parentRelation.type != null && parentRelationMember.parentRelation.type.equals("multipolygon")) {
                    roofSlopeDirection = parentRelationMember.parentRelation.getRoofSlopeDirection();
                }
            }
        }

        double skillionWidth;
        double heightScale;
        Vector3f slopeVector;
        if (!Float.isNaN(roofSlopeDirection)) {
            // The slope vector starts as the y axis projected onto the plane perpendicular to up
            // (two cross products) and is then turned about up by roofSlopeDirection, which
            // AxisAngle4f treats as radians.
            AxisAngle4f aa4f = new AxisAngle4f(up, roofSlopeDirection);
            slopeVector = new Vector3f(0.0f, 1.0f, 0.0f);
            Vector3f west = new Vector3f();
            west.cross(up, slopeVector);
            slopeVector.cross(west, up);  // new basis vector -- vector lying in slope heading line projected up onto earth tangent plane
            slopeVector.normalize();
            Transform3D t3d = new Transform3D();
            t3d.set(aa4f);
            t3d.transform(slopeVector);

            // f is each corner's offset from node 0 measured against slopeVector; the corner with
            // the smallest f becomes nearNode (height 0), and the spread of f is the roof width.
            // E.g. a roof 8 m deep across the slope with roofHeight 4 m gives heightScale 0.5, so
            // a corner 8 m back is 4 m up and one 4 m back is 2 m up.
            OSMNd n0 = way.nodes.get(0);
            double minF = Double.POSITIVE_INFINITY;
            double maxF = Double.NEGATIVE_INFINITY;
            for (int k = 0; k < numNodes-1; k++) {
                OSMNd p = way.nodes.get(k);
                double bx = n0.cartPoint.x - p.cartPoint.x, by = n0.cartPoint.y - p.cartPoint.y, bz = n0.cartPoint.z - p.cartPoint.z;
                double f = (slopeVector.x * bx + slopeVector.y * by + slopeVector.z * bz); // distance from parallel slope line which is represented by position vector n0
                // which distance from slope vector is the maximum and at this max of two offset points the project distance along slope vector should equal skillion roof height
                if (f > maxF) maxF = f;
                if (f < minF) {
                    minF = f;
                    nearNode = p;
                }
            }
            skillionWidth = maxF - minF;
            heightScale = roofHeight / skillionWidth;
        } else {
            // Without a direction, edge 0–1 stays at eaves height. slopeVector is perpendicular to
            // that edge in the tangent plane, flipped for counter-clockwise rings so that it points
            // out of the ring and the roof rises inwards. heightScale uses the
            // largest distance of any other corner from the line through the edge.
            nearNode = way.nodes.get(0);
            Vector3f roofVector = new Vector3f((float) (way.nodes.get(1).cartPoint.x - nearNode.cartPoint.x), (float) (way.nodes.get(1).cartPoint.y - nearNode.cartPoint.y), (float) (way.nodes.get(1).cartPoint.z - nearNode.cartPoint.z));
            roofVector.normalize();
            slopeVector = new Vector3f();
            slopeVector.cross(up, roofVector);
            if (ccw) slopeVector.negate();
            // use roofVector and slopeVector as new basis vector rotated on eyepoint-up in view of slope
            // loop through outline to find point furthest from roofVector line as defined in newCoordinateSystem --> height of slope
            double maxDistance = Double.NEGATIVE_INFINITY;
            // Nodes 2 to n-2 are measured; the part of each offset perpendicular to roofVector is
            // its distance from the line through edge 0-1. E.g. edge 0-1 along a 10 m side of a 10
            // x 6 m rectangle with roofHeight 3 m gives maxDistance 6 and heightScale 0.5, so the
            // opposite side ends 3 m above the cullis.
            for (int k = 2; k < numNodes - 1; k++) {
                OSMNd p = way.nodes.get(k);
                double bx = nearNode.cartPoint.x - p.cartPoint.x, by = nearNode.cartPoint.y - p.cartPoint.y, bz = nearNode.cartPoint.z - p.cartPoint.z;
                // vector to vertex projected normal to roofVector is equal to vector - llDistance * roofVector
                double f = (roofVector.x * bx + roofVector.y * by + roofVector.z * bz);
                double cx = bx - roofVector.x * f, cy = by - roofVector.y * f, cz = bz - roofVector.z * f; // vector from ll perpendicular to slope line vector i.e. view of slope vector from above
                double distance = Math.sqrt(cx * cx + cy * cy + cz * cz); // view of slope vector from above
                if (distance > maxDistance) maxDistance = distance;
            }
            heightScale = roofHeight / maxDistance;
        }






        // create walls
        if (createWalls) {
            // Walls are walked counter-clockwise as outer walls are in createWalls, from the
            // bottom level up to the sloped top at each corner; there is no hole handling here.
            boolean reverseOrder;
            OSMNd lastNode;
            reverseOrder = false;
            if (!ccw) {
                reverseOrder = true;
            }
            if (!reverseOrder) {
                lastNode = way.nodes.get(0);
                dir = 1;
                i = 1;
                end = numNodes - 1;
            } else {
                lastNode = way.nodes.get(numNodes - 1);
                dir = -1;
                i = numNodes - 2;
                end = 0;
            }
            Vector3d cart_lastBottomCoordinate = lastNode.cartPoint;
            Point3f lastBottomCoordinate = new Point3f((float) (cart_lastBottomCoordinate.x + fVector.x), (float) (cart_lastBottomCoordinate.y + fVector.y), (float) (cart_lastBottomCoordinate.z + fVector.z));
            // The top of each wall corner uses the same slope height as the roof surface, so wall
            // tops meet the roof edge.
            double bx0 = nearNode.cartPoint.x - lastNode.cartPoint.x, by0 = nearNode.cartPoint.y - lastNode.cartPoint.y, bz0 = nearNode.cartPoint.z - lastNode.cartPoint.z;
            double tpDistance0 = (slopeVector.x * bx0 + slopeVector.y * by0 + slopeVector.z * bz0);
            Point3f lastTopCoordinate = new Point3f(
                    (float) (lastNode.cartPoint.x + eVector.x + (heightScale * tpDistance0 * up.x)),
                    (float) (lastNode.cartPoint.y + eVector.y + (heightScale * tpDistance0 * up.y)),
                    (float) (lastNode.cartPoint.z + eVector.z + (heightScale * tpDistance0 * up.z)));
            done = false;
            while (!done) {
                OSMNd node = way.nodes.get(i);
                Point3f bottomCoordinate = new Point3f((float) (node.cartPoint.x + fVector.x), (float) (node.cartPoint.y + fVector.y), (float) (node.cartPoint.z + fVector.z));
                double bx = nearNode.cartPoint.x - node.cartPoint.x, by = nearNode.cartPoint.y - node.cartPoint.y, bz = nearNode.cartPoint.z - node.cartPoint.z;
                double tpDistance = (slopeVector.x * bx + slopeVector.y * by + slopeVector.z * bz);
                Point3f topCoordinate = new Point3f(
                        (float) (node.cartPoint.x + eVector.x + (heightScale * tpDistance * up.x)),
                        (float) (node.cartPoint.y + eVector.y + (heightScale * tpDistance * up.y)),
                        (float) (node.cartPoint.z + eVector.z + (heightScale * tpDistance * up.z)));
                coordinatesTemp.add(lastBottomCoordinate);
                coordinatesTemp.add(bottomCoordinate);
                coordinatesTemp.add(topCoordinate);
                coordinatesTemp.add(topCoordinate);
                coordinatesTemp.add(lastTopCoordinate);
                coordinatesTemp.add(lastBottomCoordinate);
                Vector3f along = new Vector3f(topCoordinate);
                along.sub(lastTopCoordinate);
                Vector3f normal = new Vector3f();
                normal.cross(up, along);
                normal.negate();
                normal.normalize();
                normalsTemp.add(normal);
                normalsTemp.add(normal);
                normalsTemp.add(normal);
                normalsTemp.add(normal);
                normalsTemp.add(normal);
                normalsTemp.add(normal);
                lastBottomCoordinate = bottomCoordinate;
                lastTopCoordinate = topCoordinate;
                if (i == end) done = true;
                i += dir;
            }
        }



        // create sloped roof surface
        {
            // The same ear clipping as createFlatRoof, but each triangle corner is lifted by its
            // slope height and the normal is computed from the triangle instead of being up.
            boolean roofComplete = false;
            int maxLoops = 50; // failsafe

            for (int loops = 0; !roofComplete && loops < maxLoops; loops++) {
                ArrayList<OSMNd> removeNodes = new ArrayList<>();
                if (ccw) {
                    dir = 1;
                    i = 2;
                    end = numNodes - 1;
                } else {
                    dir = -1;
                    i = numNodes - 3;
                    end = 0;
                }

                Vector2d currentEdge = new Vector2d();
                Vector2d nextEdge = new Vector2d();
                done = false;
                while (!done) {
                    boolean triangleAdded = false;
                    OSMNd lastNode = way.nodes.get(i - (dir * 2));
                    OSMNd node = way.nodes.get(i - (dir * 1));
                    OSMNd nextNode = way.nodes.get(i);
                    currentEdge.set(node.lon - lastNode.lon, node.lat - lastNode.lat);
                    nextEdge.set(nextNode.lon - node.lon, nextNode.lat - node.lat);
                    boolean localCcw = (((currentEdge.x * nextEdge.y) - (currentEdge.y * nextEdge.x)) > 0.0) ? true : false;
                    if (localCcw) {  // found an inner triangle that can be lopped off

                        boolean innerEdgeCrossesOuter = false;
                        for (int n = 1; n < numNodes; n++) {
                            OSMNd node1 = way.nodes.get(n);
                            if (node1.equals(lastNode) || node1.equals(node) || node1.equals(nextNode)) {
                                continue;
                            }
                            boolean inside = ((((lastNode.lon - node1.lon) * (node.lat - node1.lat) - (lastNode.lat - node1.lat) * (node.lon - node1.lon)) >= 0.0)
                                    && (((node.lon - node1.lon) * (nextNode.lat - node1.lat) - (node.lat - node1.lat) * (nextNode.lon - node1.lon)) >= 0.0)
                                    && (((nextNode.lon - node1.lon) * (lastNode.lat - node1.lat) - (nextNode.lat - node1.lat) * (lastNode.lon - node1.lon)) >= 0.0));
                            if (inside) {
                                innerEdgeCrossesOuter = inside;
                                break;
                            }
                        }

                        if (!innerEdgeCrossesOuter) {

                            double bx = nearNode.cartPoint.x - lastNode.cartPoint.x, by = nearNode.cartPoint.y - lastNode.cartPoint.y, bz = nearNode.cartPoint.z - lastNode.cartPoint.z;
                            double tp0Distance = (slopeVector.x * bx + slopeVector.y * by + slopeVector.z * bz);

                             bx = nearNode.cartPoint.x - node.cartPoint.x;
                             by = nearNode.cartPoint.y - node.cartPoint.y;
                             bz = nearNode.cartPoint.z - node.cartPoint.z;
                            double tp1Distance = (slopeVector.x * bx + slopeVector.y * by + slopeVector.z * bz);

                             bx = nearNode.cartPoint.x - nextNode.cartPoint.x;
                             by = nearNode.cartPoint.y - nextNode.cartPoint.y;
                             bz = nearNode.cartPoint.z - nextNode.cartPoint.z;
                             double tp2Distance = (slopeVector.x * bx + slopeVector.y * by + slopeVector.z * bz);

                            Point3f tp0 = new Point3f((float) (lastNode.cartPoint.x + eVector.x + (heightScale * tp0Distance * up.x)),
                                    (float) (lastNode.cartPoint.y + eVector.y + (heightScale * tp0Distance * up.y)),
                                    (float) (lastNode.cartPoint.z + eVector.z + (heightScale * tp0Distance * up.z)));

                            Point3f tp1 = new Point3f((float) (node.cartPoint.x + eVector.x + (heightScale * tp1Distance * up.x)),
                                    (float) (node.cartPoint.y + eVector.y + (heightScale * tp1Distance * up.y)),
                                    (float) (node.cartPoint.z + eVector.z + (heightScale * tp1Distance * up.z)));

                            Point3f tp2 = new Point3f((float) (nextNode.cartPoint.x + eVector.x + (heightScale * tp2Distance * up.x)),
                                    (float) (nextNode.cartPoint.y + eVector.y + (heightScale * tp2Distance * up.y)),
                                    (float) (nextNode.cartPoint.z + eVector.z + (heightScale * tp2Distance * up.z)));

                            coordinatesTemp.add(tp0);
                            coordinatesTemp.add(tp1);
                            coordinatesTemp.add(tp2);
                            float v1_x = tp1.x - tp0.x;
                            float v1_y = tp1.y - tp0.y;
                            float v1_z = tp1.z - tp0.z;
                            float v2_x = tp2.x - tp0.x;
                            float v2_y = tp2.y - tp0.y;
                            float v2_z = tp2.z - tp0.z;
                            Vector3f normal = new Vector3f();
                            normal.x = (v1_y * v2_z) - (v1_z * v2_y);
                            normal.y = (v2_x * v1_z) - (v2_z * v1_x);
                            normal.z = (v1_x * v2_y) - (v1_y * v2_x);
                            normal.normalize();

                            normalsTemp.add(normal);
                            normalsTemp.add(normal);
                            normalsTemp.add(normal);
                            triangleAdded = true;
                            removeNodes.add(node);
                        }
                    }
                    if (triangleAdded) {
                        if (i == end) done = true;
                        if (i + dir == end) done = true;
                        i += dir * 2;
                    } else {
                        if (i == end) done = true;
                        i += dir;
                    }
                }

                // if we were able to lop off any triangles
                int numRemoveNodes = removeNodes.size();
                for (int r = 0; r < numRemoveNodes; r++) {
                    way.nodes.remove(removeNodes.get(r));
                }
                numNodes = way.nodes.size();
                if (numNodes < 4) roofComplete = true; // no polygon left to tesselate
                if ((numRemoveNodes == 0) && !roofComplete) {
                    // there should be solution at each pass, but if not then this is likely an error: complex polygon or features require some additional way of dealing with it
                    Log.e(TAG,"numRemoveNodes == 0 && !roofComplete");
                    roofComplete = true; // exit
                }
            }
        }
    }
    /**
     * One triangle per outline edge, from the two cullis corners to an apex above the average of
     * the distinct corners at level roofBottomLevel + relativeHeight; a square gives 4 triangles,
     * 12 vertices. Each normal is the cross product of the base edge and the edge toward the apex.
     */
    private void createPyramidalRoof(OSMWay way, boolean ccw, float relativeHeight, float roofBottomLevel, float cullisLevel, ArrayList<Point3f> coordinatesTemp, ArrayList<Vector3f> normalsTemp, Vector3d cartCenter, Vector3f up) {
        Vector3f v0 = new Vector3f();
        Vector3f v1 = new Vector3f();
        // we know we must have > 3 vertices and if isClosedRing() then nodes.get(0) will equal nodes.get(nodes.size()-1)
        // so we can assume there are at least 3 vertices before the closing one
        int numNodes = way.nodes.size();
        Point3d cartBottomCenter = new Point3d();
        for (int i = 1; i < numNodes; i++) {
            OSMNd n = way.nodes.get(i);
            cartBottomCenter.add(n.cartPoint);
        }
        // n - 1 distinct corners, since slot 0 repeats the last node and was skipped.
        cartBottomCenter.scale(1.0 / (numNodes - 1));
        Vector3d groundToCullis = new Vector3d(up);
        groundToCullis.scale(cullisLevel);
        Vector3d eVector = new Vector3d(groundToCullis.x - cartCenter.x, groundToCullis.y - cartCenter.y, groundToCullis.z - cartCenter.z);
        Vector3d groundToRoofTop = new Vector3d(up);
        groundToRoofTop.scale(roofBottomLevel + relativeHeight);
        Vector3d cVector = new Vector3d(groundToRoofTop.x - cartCenter.x, groundToRoofTop.y - cartCenter.y, groundToRoofTop.z - cartCenter.z);
        boolean done;
        int dir;
        int end;
        int i;
        OSMNd lastNode;
        // Walking counter-clockwise gives every face the same winding for both ring orientations.
        if (ccw) {
            lastNode = way.nodes.get(0);
            dir = 1;
            i = 1;
            end = numNodes - 1;
        } else {
            lastNode = way.nodes.get(numNodes - 1);
            dir = -1;
            i = numNodes - 2;
            end = 0;
        }
        // The apex lies over the corner average, lifted by cVector.
        Point3f apexCoordinate = new Point3f((float) (cartBottomCenter.x + cVector.x), (float) (cartBottomCenter.y + cVector.y), (float) (cartBottomCenter.z + cVector.z));
        Vector3d cart_lastBottomCoordinate = lastNode.cartPoint;
        Point3f lastCullisCoordinate = new Point3f((float) (cart_lastBottomCoordinate.x + eVector.x), (float) (cart_lastBottomCoordinate.y + eVector.y), (float) (cart_lastBottomCoordinate.z + eVector.z));

        done = false;
        while (!done) {
            OSMNd node = way.nodes.get(i);
            Point3f cullisCoordinate = new Point3f((float) (node.cartPoint.x + eVector.x), (float) (node.cartPoint.y + eVector.y), (float) (node.cartPoint.z + eVector.z));
            coordinatesTemp.add(lastCullisCoordinate);
            coordinatesTemp.add(cullisCoordinate);
            coordinatesTemp.add(apexCoordinate);
            v0.x = cullisCoordinate.x - lastCullisCoordinate.x;
            v0.y = cullisCoordinate.y - lastCullisCoordinate.y;
            v0.z = cullisCoordinate.z - lastCullisCoordinate.z;
            v1.x = apexCoordinate.x - cullisCoordinate.x;
            v1.y = apexCoordinate.y - cullisCoordinate.y;
            v1.z = apexCoordinate.z - cullisCoordinate.z;
            Vector3f normal = new Vector3f();
            normal.cross(v0, v1);
            normal.normalize();
            normalsTemp.add(normal);
            normalsTemp.add(normal);
            normalsTemp.add(normal);

            lastCullisCoordinate = cullisCoordinate;
            if (i == end) done = true;
            i += dir;
        }
    }

    /**
     * Chains open outer fragments into a single way with the same end-matching rules as the inner
     * version: the chain grows until a way touches both its ends or no remaining way connects.
     * Joined ways are removed from the caller's list, and any that never connect stay there and
     * are left out. E.g. fragments [a, b, c], [d, c] and [d, a]: [d, c] is appended reversed,
     * giving [a, b, c, d], then [d, a] closes the ring as [d, a, b, c, d].
     */
    private OSMWay createRingFromNonClosedOuterParts(ArrayList<OSMWay> ways) {
        OSMWay newWay = new OSMWay();
        ArrayList<OSMNd> newNodes = new ArrayList<>();
        int newNodesSize = 0;
        boolean done = false;
        while (!done) {
            boolean wayAdded = false;
            int numWays = ways.size();
            for (int i = 0; i < numWays; i++) {
                OSMWay way = ways.get(i);
                ArrayList<OSMNd> wayNodes = way.nodes;
                int numWayNodes = wayNodes.size();
                // The first way taken starts the chain unchanged.
                if (newNodesSize == 0) {
                    for (int j = 0; j < numWayNodes; j++) {
                        newNodes.add(wayNodes.get(j));
                        newNodesSize++;
                    }
                    wayAdded = true;
                    ways.remove(i);
                    break;
                }
                boolean connected = false;
                boolean reverseOrder = false;
                boolean wayNodesFirst = false;

                boolean connectedByRightOrderNewNodesFirst = false;
                boolean connectedByRightOrderWayNodesFirst = false;

                boolean connectedByReverseOrderWayNodesFirst = false;
                boolean connectedByReverseOrderNewNodesFirst = false;
                boolean closesRing = false;
                if (wayNodes.get(0).equals(newNodes.get(newNodesSize - 1))) {
                    connected = true;
                    reverseOrder = false;
                    wayNodesFirst = false;
                    connectedByRightOrderNewNodesFirst = true;
                }
                if (wayNodes.get(numWayNodes - 1).equals(newNodes.get(0))) {
                    connected = true;
                    reverseOrder = false;
                    wayNodesFirst = true;
                    connectedByRightOrderWayNodesFirst = true;
                }
                if (wayNodes.get(0).equals(newNodes.get(0))) {
                    connected = true;
                    reverseOrder = true;
                    wayNodesFirst = true;
                    connectedByReverseOrderWayNodesFirst = true;
                }
                if (wayNodes.get(numWayNodes - 1).equals(newNodes.get(newNodesSize - 1))) {
                    connected = true;
                    reverseOrder = true;
                    wayNodesFirst = false;
                    connectedByReverseOrderNewNodesFirst = true;
                }

                if (connectedByRightOrderNewNodesFirst && connectedByRightOrderWayNodesFirst) {
                    closesRing = true;
                }
                if (connectedByReverseOrderNewNodesFirst && connectedByReverseOrderWayNodesFirst) {
                    closesRing = true;
                }

                if (!connected) continue;
                if (wayNodesFirst) {
                    ArrayList<OSMNd> tempNewNodes = new ArrayList<>();
                    if (reverseOrder) {
                        for (int j = numWayNodes - 1; j >= 0; j--) {
                            tempNewNodes.add(wayNodes.get(j));
                        }
                    } else {
                        for (int j = 0; j < numWayNodes; j++) {
                            tempNewNodes.add(wayNodes.get(j));
                        }
                    }
                    for (int j = 1; j < newNodesSize; j++) {
                        tempNewNodes.add(newNodes.get(j));
                    }
                    newNodes = tempNewNodes;
                    newNodesSize = newNodes.size();
                } else {
                    if (reverseOrder) {
                        for (int j = numWayNodes - 2; j >= 0; j--) {
                            newNodes.add(wayNodes.get(j));
                            newNodesSize++;
                        }
                    } else {
                        for (int j = 1; j < numWayNodes; j++) {
                            newNodes.add(wayNodes.get(j));
                            newNodesSize++;
                        }
                    }
                }
                wayAdded = true;
                ways.remove(i);
                if (closesRing) done = true;
                break;
            }
            if (!wayAdded) {
                done = true;
            }
        }


        if (newWay != null) {
            newWay.nodes = newNodes;
        }

        return newWay;
    }

    /**
     * Tests whether the segments pointA + tA * vecA and pointB + tB * vecB meet with tA and tB
     * both in [0, 1], endpoints included. Directions with a zero x or y component are handled by
     * their own formulas, and two vertical or two horizontal directions return false. In the
     * general case a parallel or collinear pair divides by a zero denominator, giving an infinite
     * or NaN tB that fails the range test, so overlapping collinear segments count as not
     * crossing. Example: A from (0, 0) along (2, 2) and B from (0, 2) along (2, -2) give rhs 1,
     * denom 2, tB = 0.5 and tA = 0.5, crossing at (1, 1).
     */
    private boolean cross(Point2d pointA, Vector2d vecA, Point2d pointB, Vector2d vecB) {
        boolean crosses;
        double tA, tB;
        if (vecA.x == 0) {
            if (vecB.x == 0) {
                crosses = false; // parallel, cannot cross
            } else {
                // A is vertical, so tB places B at A's x and tA is read off from the y equation.
                tB = (pointA.x - pointB.x) / vecB.x;
                tA = (pointB.y + (vecB.y * tB) - pointA.y) / vecA.y;
                if (tA >= 0.0 && tA <= 1.0 && tB >= 0.0 && tB <= 1.0) {
                    crosses = true;
                } else {
                    crosses = false;
                }
            }
        } else if (vecA.y == 0) {
            if (vecB.y == 0) {
                crosses = false;
            } else {
                tB = (pointA.y - pointB.y) / vecB.y;
                tA = (pointB.x + (vecB.x * tB) - pointA.x) / vecA.x;
                if (tA >= 0.0 && tA <= 1.0 && tB >= 0.0 && tB <= 1.0) {
                    crosses = true;
                } else {
                    crosses = false;
                }
            }
        } else if (vecB.x == 0) {
            // B vertical with A neither vertical nor horizontal: tA brings A to B's x and tB
            // follows from the y equation.
            tA = (pointB.x - pointA.x) / vecA.x;
            tB = (pointA.y + (vecA.y * tA) - pointB.y) / vecB.y;
            if (tB >= 0.0 && tB <= 1.0 && tA >= 0.0 && tA <= 1.0) {
                crosses = true;
            } else {
                crosses = false;
            }
        } else if (vecB.y == 0) {
            tA = (pointB.y - pointA.y) / vecA.y;
            tB = (pointA.x + (vecA.x * tA) - pointB.x) / vecB.x;
            if (tB >= 0.0 && tB <= 1.0 && tA >= 0.0 && tA <= 1.0) {
                crosses = true;
            } else {
                crosses = false;
            }
        } else {
            // Solving both coordinate equations for tA and equating them gives tB * (vecB.x/vecA.x
            // - vecB.y/vecA.y) = (pointB.y - pointA.y)/vecA.y - (pointB.x - pointA.x)/vecA.x.
            double rhs = ((pointB.y - pointA.y) / vecA.y) - ((pointB.x - pointA.x) / vecA.x);
            double denom = (vecB.x / vecA.x) - (vecB.y / vecA.y);
            tB = rhs / denom;
            tA = (pointB.x + (vecB.x * tB) - pointA.x) / vecA.x;
            if (tB >= 0.0 && tB <= 1.0 && tA >= 0.0 && tA <= 1.0) {
                crosses = true;
            } else {
                crosses = false;
            }
        }
        return crosses;
    }
}
