/*
 * Drives the Navigator activity as a user would, through synthetic touches, button presses, menu
 * clicks and key events, then checks the camera's position and heading, the settings, credits and
 * exit dialogs, what a restart keeps, and the localized POI text. Every test begins with launch,
 * which clears the static camera transform before building the activity, and the @After hook
 * pauses whichever controller the test left in the field. Gestures end with settle, so assertions
 * read the camera only after navigation is back to NONE and no viewpoint animation runs. Static
 * Navigator fields hold the camera and settings, so they carry over between tests unless a test
 * resets them.
 */
package com.fenlatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlatix.services.w3ds.osm.OSMTag;

import java.util.ArrayList;

import javax.media.ding3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Vector3d;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Globe controls, settings, credits, exit, saved state and tag language, driven through Navigator's views. */
@RunWith(SceneGraphSandboxRunner.class)
public class NavigatorControlsTest {

    /**
     * Window point in pixels where drags start and taps land; the pinch is centred on the same x,
     * since its fingers start at 140 and 180.
     */
    private static final float CENTER_X = 160, CENTER_Y = 260;

    private ActivityController<Navigator> controller;
    private Navigator navigator;

    /** Starts Navigator as a new process would: no camera in memory, only what its preferences hold. */
    private Navigator launch() throws Exception {
        // The transform is static, so without this reset the previous test's camera would still be
        // in memory and the restored camera could not be told apart from it.
        Navigator.currentJ3DTransform = new Transform3D();
        controller = NavigatorStart.launch();
        navigator = controller.get();
        // A non-null baseLodManager is taken as the sign that initialization ran; run gives up
        // after 30 s without failing.
        NavigatorStart.run(30000, () -> navigator.baseLodManager != null);
        settle();
        return navigator;
    }

    @After
    public void pause() {
        controller.pause();
    }

    private void settle() throws InterruptedException {
        // Idles 100 ms with no exit condition, so a gesture just dispatched can start its
        // navigation mode or animation; without it the idle check below could pass at once.
        NavigatorStart.run(100, () -> false);
        // Times out after 20 s without failing, leaving the assertions to catch a camera that
        // never came to rest.
        NavigatorStart.run(20000, () -> Navigator.navigation.getCurrentNavigationMode() == GlobeNavigation.NONE && !navigator.isViewpointAnimationRunning());
    }

    /**
     * Copies the translation of the static camera transform into a new vector, so callers may
     * change the result freely.
     */
    private static Vector3d position() {
        Vector3d position = new Vector3d();
        Navigator.currentJ3DTransform.get(position);
        return position;
    }

    /**
     * Distance from the origin minus the earth radius, which treats the translation as geocentric;
     * a length of earthRadius + 1000 gives 1000.
     */
    private static double height() {
        return position().length() - Navigator.earthRadius;
    }

    private double heading() {
        return navigator.getHeading(Navigator.navigation.computeCRSTransform());
    }

    /** Dispatches a touch event with one pointer per (x, y) pair, as the window hands it to the activity. */
    private void touch(long downTime, int action, float... xy) {
        // Integer division pairs the values, so four floats make two pointers and an odd last
        // value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow the argument order, so a finger keeps its id across DOWN, MOVE and UP
            // only while callers list the fingers in the same order.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The event time is now, while downTime is shared by the whole gesture; it goes to the
        // activity, not the view, so the window's own touch routing is used.
        navigator.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Moves horizontally in five equal steps 50 ms apart; with dx = 50 the finger passes 170, 180,
     * 190, 200 and 210.
     */
    private void drag(float dx) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, CENTER_X, CENTER_Y);
        for (int step = 1; step <= 5; step++) {
            touch(down, MotionEvent.ACTION_MOVE, CENTER_X + dx * step / 5, CENTER_Y);
            // Idling between moves lets the app see the drag unfold over time instead of as one
            // jump.
            NavigatorStart.run(50, () -> false);
        }
        touch(down, MotionEvent.ACTION_UP, CENTER_X + dx, CENTER_Y);
        settle();
    }

    /**
     * Sends DOWN and then UP, stamped 300 ms later, to the button itself at (5, 5) in its own
     * coordinates, rather than calling performClick.
     */
    private void press(int buttonId) throws InterruptedException {
        View button = navigator.findViewById(buttonId);
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
    }

    /**
     * Robolectric's shadow reports the resource id the current drawable was loaded from, which the
     * tests compare with R.drawable ids.
     */
    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /**
     * Assumes the item opens a dialog; if it does not, the latest earlier dialog, or null, comes
     * back.
     */
    private AlertDialog menu(int itemId) {
        shadowOf(navigator).clickMenuItem(itemId);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * A pure rotation about the y axis with no translation, so getHeading should return exactly
     * -angle.
     */
    private static Transform3D headingTransform(double angle) {
        Transform3D transform = new Transform3D();
        transform.set(new AxisAngle4d(0, 1, 0, angle));
        return transform;
    }

    @Test
    public void navigationMovesTheCamera() throws Exception {
        launch();
        Vector3d start = position();
        drag(50);
        // The angle between the position vectors before and after, in radians, must exceed 0.05,
        // so the eye moved over the globe.
        assertTrue("a drag pans the globe", start.angle(position()) > 0.05);

        double height = height();
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, 140, CENTER_Y);
        // The pointer index 1 in the action's index bits marks the second finger going down, 40 px
        // from the first.
        touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, CENTER_Y, 180, CENTER_Y);
        for (int step = 1; step <= 5; step++) {
            // Each step moves both fingers 10 px outward; after five steps they are at 90 and 230,
            // 140 px apart.
            touch(down, MotionEvent.ACTION_MOVE, 140 - 10 * step, CENTER_Y, 180 + 10 * step, CENTER_Y);
            NavigatorStart.run(50, () -> false);
        }
        // The second finger lifts at its last position before the first, mirroring the order they
        // went down.
        touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90, CENTER_Y, 230, CENTER_Y);
        touch(down, MotionEvent.ACTION_UP, 90, CENTER_Y);
        settle();
        assertTrue("spreading two fingers comes closer", height() < height);

        height = height();
        down = SystemClock.uptimeMillis();
        // Two 50 ms taps whose downs are 150 ms apart, with explicit times because these events do
        // not use the clock.
        navigator.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, CENTER_X, CENTER_Y, 0));
        navigator.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, CENTER_X, CENTER_Y, 0));
        navigator.dispatchTouchEvent(MotionEvent.obtain(down + 150, down + 150, MotionEvent.ACTION_DOWN, CENTER_X, CENTER_Y, 0));
        navigator.dispatchTouchEvent(MotionEvent.obtain(down + 150, down + 200, MotionEvent.ACTION_UP, CENTER_X, CENTER_Y, 0));
        settle();
        // The double tap must bring the eye below 60% of its height before the tap.
        assertTrue("a double tap comes closer", height() < 0.6 * height);

        height = height();
        press(R.id.plusButton);
        assertTrue("+ comes closer", height() < 0.6 * height);
        height = height();
        press(R.id.minusButton);
        assertTrue("- goes farther", height() > 1.6 * height);
        // At most eight further presses, stopping once within 1 m of 2.0E7 m, so the cap is
        // reached before the assertion checks it.
        for (int presses = 0; presses < 8 && height() < 2.0E7 - 1; presses++)
            press(R.id.minusButton);
        assertEquals("the eye stays at most 20000 km high", 2.0E7, height(), 1);

        navigator.findViewById(R.id.alignNorthButton).performClick();
        settle();
        assertEquals(0, heading(), 1e-6);
        // The angles 0.5, 2.5 and -2.5 rad fall in three different quadrants, so the sign handling
        // of getHeading is checked in each.
        for (double angle : new double[] {0.5, 2.5, -2.5})
            assertEquals("heading in each quadrant", -angle, navigator.getHeading(headingTransform(angle)), 1e-9);

        ImageButton modeButton = navigator.findViewById(R.id.navigationModeButton);
        // The first click switches to orbiting; the icon is checked because the button's drawable
        // changes with the mode.
        modeButton.performClick();
        assertEquals(R.drawable.eye348, icon(modeButton));
        start = position();
        drag(50);
        assertTrue("a drag now orbits: the heading turns", Math.abs(heading()) > 0.05);
        // Below 0.01 rad the eye's direction from the earth's centre has barely changed, so the
        // drag turned the view rather than panning.
        assertTrue("while the eye stays above the same point", start.angle(position()) < 0.01);
        modeButton.performClick();
        assertEquals(R.drawable.pan348, icon(modeButton));
        assertEquals(GlobeNavigation.PAN, Navigator.navigation.getPrimaryNavigationMode());

        // 1000 m over lon 0, lat 0, looking north along the horizon: the sky picks nothing, the ground does
        Navigator.navigation.setCRSTransform3D(new Vector3d(0, 1000, 0), 0, 0);
        // The CRS vector is (x, height, -y), so (0, 1000, 0) is 1000 m over lon 0, lat 0; the
        // second argument 0 keeps the view level.
        assertEquals(1000, Navigator.currentWGS84Position.z, 1e-6);
        // The top middle of the viewport looks into the sky and the bottom middle at the ground.
        assertNull(Navigator.navigation.j3dScreenPick(navigator.getViewportWidth() / 2f, 0));
        assertNotNull(Navigator.navigation.j3dScreenPick(navigator.getViewportWidth() / 2f, navigator.getViewportHeight()));
    }

    @Test
    public void settingsShowAndChangeTheCurrentValues() throws Exception {
        launch();
        AlertDialog dialog = menu(R.id.menu_settings);
        SeekBar amount = dialog.findViewById(R.id.settings_objects_lodscale_seekbar);
        CheckBox buildings = dialog.findViewById(R.id.settings_display_buildings);
        CheckBox trees = dialog.findViewById(R.id.settings_display_trees);
        // A fresh launch shows the initial values: the first provider and route mode, progress 2
        // labelled moderate, buildings and trees on.
        assertTrue(((CompoundButton) dialog.findViewById(R.id.mapProviderMapNikRadioButton)).isChecked());
        assertTrue(((CompoundButton) dialog.findViewById(R.id.routeModePedestrianRadioButton)).isChecked());
        assertEquals(2, amount.getProgress());
        assertEquals("moderate", ((TextView) dialog.findViewById(R.id.buildings_quantifier_label)).getText().toString());
        assertTrue(buildings.isChecked() && trees.isChecked());

        // Radio clicks take effect on the static fields at once, before OK is pressed.
        dialog.findViewById(R.id.mapProviderMapSurferRadioButton).performClick();
        dialog.findViewById(R.id.routeModeBicycleRadioButton).performClick();
        assertEquals(Navigator.MAP_PROVIDER_MAPSURFER, Navigator.mapProvider);
        assertEquals(Navigator.ROUTE_MODE_BICYCLE, Navigator.routeMode);
        // Progress 0 to 4 maps to the scales in this order, so progress 2 gives
        // LOD_SCALE_MODERATE, matching the moderate label seen above.
        float[] scales = {Navigator.LOD_SCALE_VERY_FEW, Navigator.LOD_SCALE_FEW, Navigator.LOD_SCALE_MODERATE, Navigator.LOD_SCALE_MANY, Navigator.LOD_SCALE_LOTS_OF};
        for (int progress = 0; progress < scales.length; progress++) {
            amount.setProgress(progress);
            assertEquals(scales[progress], Navigator.objectsLodScale, 0);
        }
        // Trees depend on buildings: clearing buildings clears trees, checking trees checks
        // buildings, and clearing trees leaves buildings on.
        buildings.performClick();
        assertFalse("no buildings, no trees", Navigator.displayBuildings || Navigator.displayTrees || trees.isChecked());
        trees.performClick();
        assertTrue("trees bring buildings", Navigator.displayBuildings && Navigator.displayTrees && buildings.isChecked());
        trees.performClick();
        assertTrue(Navigator.displayBuildings && !Navigator.displayTrees);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        dialog = menu(R.id.menu_settings);
        assertTrue(((CompoundButton) dialog.findViewById(R.id.mapProviderMapSurferRadioButton)).isChecked());
        assertFalse(((CompoundButton) dialog.findViewById(R.id.mapProviderMapNikRadioButton)).isChecked());
        assertTrue(((CompoundButton) dialog.findViewById(R.id.routeModeBicycleRadioButton)).isChecked());
        // Progress stays at 4, the last value set by the loop above.
        assertEquals(4, ((SeekBar) dialog.findViewById(R.id.settings_objects_lodscale_seekbar)).getProgress());
        assertTrue(((CheckBox) dialog.findViewById(R.id.settings_display_buildings)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.settings_display_trees)).isChecked());
    }

    @Test
    public void creditsNameTheChosenMapProvider() throws Exception {
        launch();
        String credits = shadowOf(menu(R.id.menu_credits)).getMessage().toString();
        // With the initial provider, the credits name it along with the geocoder and one further
        // credited service.
        assertTrue(credits, credits.contains("Map provider: OpenStreetMap\n") && credits.contains("Geocoder: Nominatim") && credits.contains("MapQuest"));
        // A radio click alone changes the provider, with no OK, and the credits follow it.
        menu(R.id.menu_settings).findViewById(R.id.mapProviderMapSurferRadioButton).performClick();
        credits = shadowOf(menu(R.id.menu_credits)).getMessage().toString();
        assertTrue(credits, credits.contains("Map provider: University of Heidelberg\n"));
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        launch();
        AlertDialog dialog = menu(R.id.menu_exit);
        assertEquals("Do you want to exit this app?", shadowOf(dialog).getMessage().toString());
        // Cancelling closes the dialog and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        NavigatorStart.run(50, () -> false);
        assertFalse(dialog.isShowing() || navigator.isFinishing());

        // Back needs both DOWN and UP, and it must bring up the same question as the exit menu
        // item.
        navigator.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        navigator.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing() && !navigator.isFinishing());
        // Only the positive button finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NavigatorStart.run(50, () -> false);
        assertTrue(navigator.isFinishing());
    }

    @Test
    public void cameraModeAndSettingsSurviveARestart() throws Exception {
        launch();
        press(R.id.plusButton);
        navigator.findViewById(R.id.navigationModeButton).performClick();
        // The settings are set directly on the static fields, not through the dialog, so only the
        // save and restore path is tested.
        Navigator.mapProvider = Navigator.MAP_PROVIDER_MAPSURFER;
        Navigator.routeMode = Navigator.ROUTE_MODE_CAR;
        Navigator.objectsLodScale = Navigator.LOD_SCALE_FEW;
        Navigator.displayTrees = false;
        Vector3d camera = position();
        double heading = heading();
        // Going through pause, stop and destroy lets the activity store its camera, mode and
        // settings, as the system would.
        controller.pause().stop().destroy();

        // a new process starts with the fields' initial values
        Navigator.mapProvider = Navigator.MAP_PROVIDER_MAPNIK;
        Navigator.routeMode = Navigator.ROUTE_MODE_PEDESTRIAN;
        Navigator.objectsLodScale = Navigator.LOD_SCALE_MODERATE;
        Navigator.displayTrees = true;
        // launch also clears the in-memory camera, so position and heading can only come from what
        // was stored.
        launch();
        camera.sub(position());
        // The restored eye must be within 1 m of the recorded one.
        assertEquals(0, camera.length(), 1);
        assertEquals(heading, heading(), 1e-6);
        assertEquals(GlobeNavigation.EXAMINE, Navigator.navigation.getPrimaryNavigationMode());
        assertEquals(R.drawable.eye348, icon(navigator.findViewById(R.id.navigationModeButton)));
        assertEquals(Navigator.MAP_PROVIDER_MAPSURFER, Navigator.mapProvider);
        assertEquals(Navigator.ROUTE_MODE_CAR, Navigator.routeMode);
        assertEquals(Navigator.LOD_SCALE_FEW, Navigator.objectsLodScale, 0);
        assertTrue(Navigator.displayBuildings && !Navigator.displayTrees);
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void poiTagsShowInTheDeviceLanguage() throws Exception {
        launch();
        // the tags of the stand-in town's node 203
        ArrayList<OSMTag> tags = new ArrayList<>();
        // Each key/value pair becomes an OSMTag; the name tag is not part of the checked prefix.
        for (String[] keyValue : new String[][] {{"amenity", "parking"}, {"access", "private"}, {"name", "Hofparkplatz"}}) {
            OSMTag tag = new OSMTag();
            tag.k = keyValue[0];
            tag.v = keyValue[1];
            tags.add(tag);
        }
        POI poi = new POI();
        poi.setTags(tags);
        navigator.showPOIInfoBox(poi);
        // The info box's content view is a TextView, whose text is read from the latest dialog.
        String text = ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
        // Under the ru-RU locale the amenity value and the access key are translated, while the
        // access value private appears unchanged.
        assertTrue(text, text.startsWith("парковка\nдоступ: private\n"));
    }
}
