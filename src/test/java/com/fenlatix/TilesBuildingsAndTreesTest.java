package com.fenlatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;

import com.fenlatix.bgutils.Google2Cart;
import com.fenlatix.services.w3ds.XapiBuildingDataLoader;
import com.fenlatix.services.w3ds.osm.OSMNd;
import com.fenlatix.services.w3ds.osm.OSMWay;
import com.fenlatix.tree.PalmTree;
import com.fenlatix.tree.Tree;
import com.fenlatix.tree.Tree5;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import javax.media.ding3d.GeometryArray;
import javax.media.ding3d.Group;
import javax.media.ding3d.Node;
import javax.media.ding3d.PhongShaderAppearance;
import javax.media.ding3d.RenderState;
import javax.media.ding3d.Shape3D;
import javax.media.ding3d.Texture2D;
import javax.media.ding3d.Transform3D;
import javax.media.ding3d.TransformGroup;
import javax.vecmath.Vector3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(SceneGraphSandboxRunner.class)
public class TilesBuildingsAndTreesTest {

    /**
     * Footprints of the village's buildings (centre lat, lon and half sizes in degrees, TOWN.md),
     * smallest first, so a vertex counts for the smallest one that holds it: way 104 (a part on
     * 103), ways 100 to 103 and 105, relation 2 (a building:part multipolygon), relation 1 (the
     * church, with its inner ring).
     */
    private static final double[][] FOOTPRINTS = {{49.40915, 8.68685, 2e-5, 3e-5}, {49.40815, 8.68635, 5e-5, 8e-5},
            {49.40815, 8.68685, 5e-5, 8e-5}, {49.40915, 8.68635, 5e-5, 8e-5}, {49.40915, 8.68685, 5e-5, 8e-5},
            {49.40985, 8.68800, 5e-5, 8e-5}, {49.40855, 8.68808, 5e-5, 8e-5}, {49.40950, 8.68650, 1e-4, 1.5e-4}};

    private interface VertexVisitor {
        void visit(int building, String colour, double height, double lat, double lon);
    }

    private static List<Tile> tiles(Tile tile) {
        List<Tile> list = new ArrayList<>(Collections.singletonList(tile));
        if (tile.childrenTiles != null)
            for (Tile child : tile.childrenTiles)
                list.addAll(tiles(child));
        return list;
    }

    private static Group data(Tile tile) {
        Node child = tile != null && tile.childrenStatus == Tile.CHILDREN_STATUS_SCENE_BRANCHGROUP ? tile.getChild(0) : null;
        return child instanceof SceneBranchGroup && ((Group) child).numChildren() > 0 ? (Group) child : null;
    }

    private static Tile tile(Tile root, int zoom, int x, int y) {
        return tiles(root).stream().filter(tile -> tile.getOsmZoomLevel() == zoom && tile.getOsmX() == x && tile.getOsmY() == y)
                .findFirst().orElse(null);
    }

    private static boolean settled(Tile root) {
        return tiles(root).stream().allMatch(tile -> tile.lodThreadProcessingStatus == Tile.LODTHREAD_IDLE
                && tile.currentQueueStatus == Tile.QUEUE_STATUS_NONE);
    }

    private static int deepest(Tile root) {
        return tiles(root).stream().mapToInt(Tile::getOsmZoomLevel).max().getAsInt();
    }

    private static double[] latLonHeight(Vector3d cartesian) {
        double r = cartesian.length();
        return new double[]{Math.toDegrees(Math.asin(cartesian.y / r)), Math.toDegrees(Math.atan2(cartesian.x, cartesian.z)),
                Math.round((r - Navigator.earthRadius) * 10) / 10.0 + 0.0};
    }

    private static void vertices(TransformGroup buildings, VertexVisitor visitor) {
        Transform3D transform = new Transform3D();
        buildings.getTransform(transform);
        Vector3d centre = new Vector3d(), vertex = new Vector3d();
        transform.get(centre);
        for (int i = 0; i < buildings.numChildren(); i++) {
            Shape3D shape = (Shape3D) buildings.getChild(i);
            GeometryArray geometry = (GeometryArray) shape.getGeometry();
            float[] rgb = shape.getAppearance().getMaterial().getDiffuseColorData();
            String colour = String.format("%02x%02x%02x", Math.round(rgb[0] * 255), Math.round(rgb[1] * 255), Math.round(rgb[2] * 255));
            FloatBuffer data = geometry.getInterleavedFloatBuffer();
            int stride = geometry.getInterleavedStride();
            for (int n = 0; n < geometry.getVertexCount(); n++) {
                vertex.set(data.get(n * stride), data.get(n * stride + 1), data.get(n * stride + 2));
                vertex.add(centre);
                double[] at = latLonHeight(vertex);
                for (int b = 0; b < FOOTPRINTS.length; b++)
                    if (Math.abs(at[0] - FOOTPRINTS[b][0]) < FOOTPRINTS[b][2] + 1e-6 && Math.abs(at[1] - FOOTPRINTS[b][1]) < FOOTPRINTS[b][3] + 1e-6) {
                        visitor.visit(b, colour, at[2], at[0], at[1]);
                        break;
                    }
            }
        }
    }

    /**
     * Per building: the height range of each colour, the places at its top and how many of them
     * lie on its outline.
     */
    private static String[] buildings(TransformGroup buildings) {
        List<TreeMap<String, double[]>> colours = new ArrayList<>();
        List<Set<String>> topPoints = new ArrayList<>();
        double[] tops = new double[FOOTPRINTS.length];
        int[] onOutline = new int[FOOTPRINTS.length];
        for (int b = 0; b < FOOTPRINTS.length; b++) {
            colours.add(new TreeMap<String, double[]>());
            topPoints.add(new HashSet<String>());
        }
        vertices(buildings, (b, colour, height, lat, lon) -> {
            colours.get(b).merge(colour, new double[]{height, height}, (a, c) -> new double[]{Math.min(a[0], c[0]), Math.max(a[1], c[1])});
            tops[b] = Math.max(tops[b], height);
        });
        vertices(buildings, (b, colour, height, lat, lon) -> {
            if (height == tops[b] && topPoints.get(b).add(Math.round(lat * 1e6) + "," + Math.round(lon * 1e6))
                    && (Math.abs(Math.abs(lat - FOOTPRINTS[b][0]) - FOOTPRINTS[b][2]) < 1e-6 || Math.abs(Math.abs(lon - FOOTPRINTS[b][1]) - FOOTPRINTS[b][3]) < 1e-6))
                onOutline[b]++;
        });
        String[] summaries = new String[FOOTPRINTS.length];
        for (int b = 0; b < FOOTPRINTS.length; b++) {
            summaries[b] = "";
            for (String colour : colours.get(b).keySet())
                summaries[b] += colour + " " + colours.get(b).get(colour)[0] + "-" + colours.get(b).get(colour)[1] + ", ";
            summaries[b] += "top at " + topPoints.get(b).size() + " (" + onOutline[b] + " on the outline)";
        }
        return summaries;
    }

    private static List<String> trees(Group data) {
        List<String> trees = new ArrayList<>();
        for (int i = 0; i < data.numChildren(); i++)
            if (data.getChild(i) instanceof Tree) {
                double[] at = latLonHeight(new Vector3d(((Tree) data.getChild(i)).getPosition()));
                trees.add(String.format(Locale.ROOT, "%.5f,%.5f %s", at[0], at[1], data.getChild(i).getClass().getSimpleName()));
            }
        Collections.sort(trees);
        return trees;
    }

    @Test
    public void cameraDownOverTheVillageRefinesTilesAndBuildsItsBuildingsAndTrees() throws Exception {
        ActivityController<Navigator> controller = NavigatorStart.launch();
        Navigator navigator = controller.get();
        NavigatorStart.run(60000, () -> navigator.baseTile != null && navigator.baseTile.childrenStatus == Tile.CHILDREN_STATUS_CHILDREN_BRANCHGROUP);
        Tile buildingRoot = (Tile) ((Group) Navigator.renderer.getScene().getChild(1)).getChild(0);

        // The world tile (zoom 0) wraps the whole globe, from 90° west round to 90° east.
        Tile world = new Tile(navigator.baseTile.getCRSCenter(), navigator.baseTile.getCRSSize(), navigator.baseTile.getLayer());
        GeometryArray globe = (GeometryArray) ((Shape3D) ((Group) world.getLayer().getDataLoader().loadData(world).getChild(0)).getChild(0)).getGeometry();
        double west = 0, east = 0;
        for (int n = 0; n < globe.getVertexCount(); n++) {
            west = Math.min(west, globe.getInterleavedFloatBuffer().get(n * globe.getInterleavedStride()));
            east = Math.max(east, globe.getInterleavedFloatBuffer().get(n * globe.getInterleavedStride()));
        }
        assertTrue(east - west > Navigator.earthRadius);

        navigator.moveToCRSPosition(NavigatorStart.overLindenfeld(600), false);
        NavigatorStart.run(120000, () -> data(tile(navigator.baseTile, 16, 34349, 22392)) != null
                && data(tile(buildingRoot, 16, 34349, 22392)) != null && settled(navigator.baseTile) && settled(buildingRoot));
        // Tiles deeper than zoom 4 have their textures from the tile service (tiles taken from the
        // cache again keep no address, so it is checked on the one under the camera).
        String address = tile(navigator.baseTile, 16, 34349, 22392).urlString;
        assertTrue(address, address.endsWith(".tile.openstreetmap.org/16/34349/22392.png"));
        for (Tile tile : tiles(navigator.baseTile))
            if (tile.getOsmZoomLevel() > 4 && data(tile) != null) {
                Shape3D ground = (Shape3D) ((Group) data(tile).getChild(0)).getChild(0);
                assertTrue(((Texture2D) ground.getAppearance().getTexture()).getmTextureID() != -1);
            }

        // Heights from height (101, 103, relation 2, the church), building:levels at 3.5 m (100,
        // 102, 105) and min_height (104); roofs 4 m high unless flat. Colours from the tags, else
        // the default grey: on the church they come from its multipolygon relation, whose inner
        // ring is a hole in the roof. Roof shapes: pyramidal (104), gabled (100), flat (101, 105,
        // relation 2, the church), hipped (102), skillion (103).
        Tile villageTile = tile(buildingRoot, 16, 34349, 22392);
        Group village = data(villageTile);
        String[] villageBuildings = buildings((TransformGroup) village.getChild(0));
        assertArrayEquals(new String[]{
                "b3b3b3 9.0-15.0, top at 1 (0 on the outline)",
                "a52a2a 3.0-7.0, d2b48c 0.0-3.0, top at 2 (2 on the outline)",
                "b3b3b3 0.0-12.0, ff0000 12.0-12.0, top at 4 (4 on the outline)",
                "b3b3b3 10.0-14.0, f5f5dc 0.0-10.0, top at 2 (0 on the outline)",
                "b3b3b3 0.0-9.0, top at 2 (2 on the outline)",
                "8b4513 10.5-10.5, b3b3b3 0.0-10.5, top at 4 (4 on the outline)",
                "b3b3b3 0.0-4.0, top at 4 (4 on the outline)",
                "b3b3b3 20.0-20.0, ffffff 0.0-20.0, top at 8 (4 on the outline)"}, villageBuildings);
        // The tree kind from leaf_type: broadleaved, conifer, palm.
        assertEquals("[49.40870,8.68700 DeciduousTree, 49.40870,8.68720 ConiferousTree, 49.40870,8.68740 PalmTree, "
                + "49.40960,8.68710 DeciduousTree]", trees(village).toString());
        // With vegetation drawn in Phong the fifth tree kind gets a Phong appearance.
        Renderer.vegetationRenderMode = Renderer.RENDERMODE_PHONG;
        assertTrue(Tree5.treeAppearance instanceof PhongShaderAppearance);
        Renderer.vegetationRenderMode = Renderer.RENDERMODE_GROURAUD;
        // A replacing child takes the group as parent; the replaced one is free for another group.
        Group group = new Group();
        Node replaced = new TransformGroup(), replacing = new TransformGroup();
        group.addChild(replaced);
        group.setChild(replacing, 0);
        assertSame(group, replacing.getParent());
        new Group().addChild(replaced);

        navigator.moveToCRSPosition(NavigatorStart.overLindenfeld(5000000), false);
        NavigatorStart.run(60000, () -> deepest(navigator.baseTile) <= 6 && deepest(buildingRoot) < 16 && settled(buildingRoot));
        assertTrue(deepest(navigator.baseTile) <= 6);
        assertNull(tile(buildingRoot, 16, 34349, 22392));

        // A corner turns where the outline turns, wherever on the globe it lies: here at 75° N,
        // 85° E only the point halfway along a side goes.
        Method straighten = XapiBuildingDataLoader.class.getDeclaredMethod("removeStraightSections", OSMWay.class);
        straighten.setAccessible(true);
        OSMWay outline = new OSMWay();
        for (double[] corner : new double[][]{{75, 85}, {75, 85.001}, {75, 85.002}, {75.001, 85.002}, {75.001, 85}}) {
            OSMNd nd = new OSMNd();
            nd.cartPoint = new Google2Cart().getCartPoint(Math.toRadians(corner[0]), Math.toRadians(corner[1]), 0);
            outline.nodes.add(nd);
        }
        outline.nodes.add(outline.nodes.get(0));
        straighten.invoke(buildingRoot.getLayer().getDataLoader(), outline);
        assertEquals(5, outline.nodes.size());

        // Trees off in the settings: a building tile loaded afterwards has the same buildings, the
        // building:part relation's included, and no trees.
        shadowOf(navigator).clickMenuItem(R.id.menu_settings);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) settings.findViewById(R.id.settings_display_trees)).performClick();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Group loaded = buildingRoot.getLayer().getDataLoader().loadData(new Tile(villageTile.getCRSCenter(), villageTile.getCRSSize(), buildingRoot.getLayer()));
        assertArrayEquals(villageBuildings, buildings((TransformGroup) loaded.getChild(0)));
        assertEquals(1, loaded.numChildren());

        // The tree level by distance: the first level whose range exceeds distance / tree size,
        // none beyond the last range.
        controller.pause();
        NavigatorStart.run(200, () -> false);
        Tree palm = null;
        for (int i = 0; i < village.numChildren(); i++)
            if (village.getChild(i) instanceof PalmTree)
                palm = (Tree) village.getChild(i);
        Method renderTree = Renderer.class.getDeclaredMethod("renderTree", Tree.class);
        Field renderState = Renderer.class.getDeclaredField("renderState");
        renderTree.setAccessible(true);
        renderState.setAccessible(true);
        RenderState state = (RenderState) renderState.get(Navigator.renderer);
        Vector3d up = new Vector3d(palm.getPosition());
        up.normalize();
        float[] ranges = palm.getLodRanges();
        for (int level = 0; level <= ranges.length; level++) {
            double distance = palm.getSize() * (level == 0 ? ranges[0] / 2 : ranges[level - 1] * 1.01);
            Navigator.renderer.currentJ3DPosition.scaleAdd(distance, up, palm.getPosition());
            state.setGeometry(null);
            renderTree.invoke(Navigator.renderer, palm);
            assertSame(level < ranges.length ? palm.getStaticGeometries()[level] : null, state.getGeometry());
        }

        // The first surface change puts the near plane before the far one.
        Renderer fresh = new Renderer(navigator);
        fresh.onSurfaceChanged(null, 320, 480);
        assertTrue(fresh.getFrontClipDistance() < fresh.getBackClipDistance());
    }

    /**
     * A wake-up that comes before the wait is not lost: a GL job done before its caller waits,
     * and the GL thread and the tile checker paused and resumed before they reach their wait.
     */
    @Test
    public void wakeUpBeforeTheWaitIsNotLost() throws Exception {
        GLES20Job job = new GLES20Job();
        job.done();
        job.callNotify();
        long start = System.currentTimeMillis();
        job.callWait();
        assertTrue(System.currentTimeMillis() - start < 1000);

        Renderer renderer = new Renderer(null);
        CheckActiveTilesThread checker = new CheckActiveTilesThread();
        renderer.setRunning(false);
        renderer.setRunning(true);
        checker.setRunning(false);
        checker.setRunning(true);
        for (Runnable goToSleep : new Runnable[]{renderer::goToSleep, checker::goToSleep}) {
            Thread thread = new Thread(goToSleep);
            thread.setDaemon(true);
            thread.start();
            thread.join(1000);
            assertFalse(thread.isAlive());
        }
    }
}
