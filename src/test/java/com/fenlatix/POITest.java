/*
 * Tests the POI features on one Navigator shared by every method, started lazily by navigator()
 * with the fine location permission granted. A test points the camera with lookDownAt, switches a
 * category on through its button and waits, reading the renderer's private pois array through
 * reflection, until the expected names are shown. It then taps the icon below the camera and
 * inspects the dialog, the intents its links start, or the route drawn from a simulated GPS fix.
 * Because the activity lives on between methods, shown categories, routes and fixes carry over,
 * and fixTime keeps rising. One test calls the POI loader directly over a bounding box.
 */
package com.fenlatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlatix.services.w3ds.WGS84BoundingBox;
import com.fenlatix.services.w3ds.XapiPOIDataLoader;
import com.fenlatix.services.w3ds.osm.OSMTag;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.media.ding3d.BranchGroup;
import javax.media.ding3d.LineArray;
import javax.media.ding3d.Shape3D;
import javax.media.ding3d.Transform3D;
import javax.media.ding3d.TransformGroup;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** POI categories, the POI dialog and the route to a POI, on one Navigator shared by the methods. */
@RunWith(SceneGraphSandboxRunner.class)
public class POITest {

    /**
     * Child positions in poiButtonsLayout, passed to getChildAt by tapCategory.
     */
    private static final int FOOD = 0, DRINK = 1, PARKING = 4, MONEY = 9, PHARMACY = 16;

    /**
     * Static so it outlives the per-method test instances JUnit creates; it is never paused.
     */
    private static Navigator navigator;

    /**
     * Elapsed realtime, in nanoseconds, of the last simulated fix; it only grows, so later fixes
     * are never older than earlier ones, even across tests.
     */
    private static long fixTime;

    /**
     * Starts Navigator once for the class, with the location permission granted. Robolectric
     * gives each test a new instrumentation, which records the activities started: point the
     * shared Navigator at the current one.
     */
    private static Navigator navigator() throws Exception {
        // Only the first call launches; later calls reuse the activity.
        if (navigator == null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            ActivityController<Navigator> controller = NavigatorStart.launch();
            NavigatorStart.run(60000, () -> controller.get().baseLodManager != null);
            navigator = controller.get();
        }
        // Replaces the private mInstrumentation so activities the shared Navigator starts are
        // recorded by this test's instrumentation, where followLink reads them.
        Field instrumentation = Activity.class.getDeclaredField("mInstrumentation");
        instrumentation.setAccessible(true);
        instrumentation.set(navigator, ShadowInstrumentation.getInstrumentation());
        return navigator;
    }

    /**
     * Reads a private field by reflection; a missing name throws NoSuchFieldException.
     */
    private static Object field(Class<?> type, Object object, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** A GPS fix, a second after the last one: the app asks for one a second at most. */
    private static void gps(double latitude, double longitude) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The stamp grows before it is set, so the first fix is at 1 s and each later one is
        // exactly 1 s after the previous.
        location.setElapsedRealtimeNanos(fixTime += 1000000000L);
        shadowOf((LocationManager) navigator.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The app's GPS position holds the latitude in radians in x; the assertion repeats the
        // wait's check because run does not fail on timeout.
        NavigatorStart.run(5000, () -> Math.abs(navigator.getGpsPosition().x - Math.toRadians(latitude)) < 1e-9);
        assertEquals(Math.toRadians(latitude), navigator.getGpsPosition().x, 1e-9);
    }

    /** Puts the camera 200 m above the point, looking straight down. */
    private static void lookDownAt(double latitude, double longitude) {
        // x is longitude times the earth radius and z the negated Mercator y, ln(tan(pi/4 +
        // lat/2)) times the radius; -pi/2 tilts the view straight down.
        double latitudeRadians = Math.toRadians(latitude);
        Navigator.navigation.setCRSTransform3D(new Vector3d(Math.toRadians(longitude) * Navigator.earthRadius, 200,
                -Math.log(Math.tan(Math.PI / 4 + latitudeRadians / 2)) * Navigator.earthRadius), -Math.PI / 2, 0);
    }

    /**
     * Value of the first name tag, or null when there is none.
     */
    private static String name(POI poi) {
        for (OSMTag tag : poi.getTags())
            if (tag.k.equals("name"))
                return tag.v;
        return null;
    }

    /**
     * A null array gives an empty list; sorting makes the result comparable with expected names
     * given in sorted order.
     */
    private static List<String> names(POI[] pois) {
        List<String> names = new ArrayList<>();
        if (pois != null)
            for (POI poi : pois)
                names.add(name(poi));
        names.sort(null);
        return names;
    }

    /** Taps the category button and waits until the renderer's POIs are the expected ones. */
    private static List<String> tapCategory(int button, String... expected) throws Exception {
        ((ViewGroup) navigator().findViewById(R.id.poiButtonsLayout)).getChildAt(button).performClick();
        // Holds the last names read, so after a timeout the caller's assertEquals shows what was
        // actually shown.
        AtomicReference<List<String>> names = new AtomicReference<>();
        NavigatorStart.run(20000, () -> {
            try {
                names.set(names((POI[]) field(Renderer.class, Navigator.renderer, "pois")));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // The expected names must be passed in sorted order, since names() sorts what it
            // reads.
            return names.get().equals(Arrays.asList(expected));
        });
        return names.get();
    }

    /** Taps the globe's view just above its middle, where the camera looks down; returns the dialog shown. */
    private static AlertDialog tapIconBelowCamera() {
        View globe = navigator.naviSurfaceView;
        int[] origin = new int[2];
        globe.getLocationInWindow(origin);
        // getLocationInWindow makes the point window-relative, as the activity expects of
        // dispatched touches.
        float x = origin[0] + globe.getWidth() / 2f, y = origin[1] + globe.getHeight() / 2f - 10;
        // If the tap opens no dialog, the latest one is unchanged and the assertion below fails.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        long now = SystemClock.uptimeMillis();
        navigator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        navigator.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the tap posted to the main looper, which opens the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals("no dialog", before, dialog);
        return dialog;
    }

    /** Clicks the dialog's link that shows text, confirms with OK and returns the intent started. */
    private static Intent followLink(TextView message, String text) {
        Spanned spanned = (Spanned) message.getText();
        int start = spanned.toString().indexOf(text);
        // Clicks the first clickable span covering the text; the click asks for confirmation, and
        // OK then starts the intent the shadow records.
        spanned.getSpans(start, start + text.length(), ClickableSpan.class)[0].onClick(message);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(navigator).getNextStartedActivity();
    }

    @Test
    public void categoryButtonShowsItsPOIsAndHidesThemOnSecondTap() throws Exception {
        navigator();
        lookDownAt(49.409, 8.6875);
        // the public parking area only: the private parking node is dropped
        assertEquals(Arrays.asList("Parkplatz Markt"), tapCategory(PARKING, "Parkplatz Markt"));
        // of all the amenities in view, only those matching bar|pub|biergarten
        assertEquals(Arrays.asList("Krug"), tapCategory(DRINK, "Krug"));
        // A second tap on the shown category hides its POIs, leaving the array empty.
        assertEquals(Arrays.asList(), tapCategory(DRINK));
    }

    @Test
    public void iconOpensDialogWhoseLinksStartTheirApps() throws Exception {
        navigator();
        lookDownAt(49.40815, 8.68735);
        tapCategory(FOOD, "Zum Anker");
        AlertDialog dialog = tapIconBelowCamera();
        assertEquals("Zum Anker", shadowOf(dialog).getTitle());
        TextView message = (TextView) shadowOf(dialog).getView();
        assertEquals("Restaurant\n\nHauptstraße 5 \n\nPhone: +49 6221 000200\nEmail: info@zum-anker.example\nWeb: http://zum-anker.example",
                message.getText().toString());
        // The web link opens as ACTION_VIEW with the address as its data.
        Intent web = followLink(message, "http://zum-anker.example");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://zum-anker.example", web.getDataString());
        // The phone link dials, with the spaces removed from the number in the tel: URI.
        Intent phone = followLink(message, "+49 6221 000200");
        assertEquals(Intent.ACTION_DIAL, phone.getAction());
        assertEquals("tel:+496221000200", phone.getDataString());
        Intent email = followLink(message, "info@zum-anker.example");
        // The e-mail link starts an intent wrapping the SENDTO intent in its EXTRA_INTENT extra.
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("info@zum-anker.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void routeFollowsTheRoadsFromTheGpsPositionAndIsCleared() throws Exception {
        navigator();
        lookDownAt(49.40815, 8.688);
        tapCategory(PHARMACY, "Linden-Apotheke");
        // on foot from the Gartenweg's east end down the Marktgasse to the Hauptstraße
        gps(49.41, 8.6895);
        // The negative button starts the route from the current GPS fix to this POI.
        tapIconBelowCamera().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waits up to 20 s for the route group to be created and attached.
        NavigatorStart.run(20000, () -> {
            try {
                BranchGroup route = (BranchGroup) field(Navigator.class, navigator, "routeBranchGroup");
                return route != null && route.getParent() != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        BranchGroup route = (BranchGroup) field(Navigator.class, navigator, "routeBranchGroup");
        assertEquals(Navigator.renderer.getScene(), route.getParent());
        // The route is a TransformGroup holding one Shape3D whose geometry is a LineArray.
        TransformGroup group = (TransformGroup) route.getChild(0);
        LineArray line = (LineArray) ((Shape3D) group.getChild(0)).getGeometry();
        // Waits for the buffer id to leave -1 before reading the float data below.
        NavigatorStart.run(5000, () -> line.getInterleavedBufferObject() != -1);
        Transform3D transform = new Transform3D();
        group.getTransform(transform);
        Vector3d center = new Vector3d();
        transform.get(center);
        // Six points make five segments, stored as ten vertices in pairs; vertex i uses point (i +
        // 1) / 2, so i = 0 gives 0, i = 1 and 2 give 1, and i = 9 gives 5.
        double[][] expected = {{49.41, 8.6895}, {49.41, 8.6893}, {49.41, 8.6875}, {49.409, 8.6875}, {49.408, 8.6875}, {49.40815, 8.688}};
        FloatBuffer points = line.getInterleavedFloatBuffer();
        assertEquals((expected.length - 1) * 2, line.getVertexCount());
        for (int i = 0; i < line.getVertexCount(); i++) {
            double[] point = expected[(i + 1) / 2];
            // Vertices are offsets from the group's translation, so adding the centre gives the
            // cartesian point, built here with third argument 2.
            Vector3d cart = CoordinateTransformService.getCartPoint(Math.toRadians(point[0]), Math.toRadians(point[1]), 2);
            assertEquals(cart.x, center.x + points.get(3 * i), 0.01);
            assertEquals(cart.y, center.y + points.get(3 * i + 1), 0.01);
            assertEquals(cart.z, center.z + points.get(3 * i + 2), 0.01);
        }
        // Clearing the route detaches its group from the scene and drops the target.
        shadowOf(navigator).clickMenuItem(R.id.menu_clear_route);
        assertNull(route.getParent());
        assertNull(field(Navigator.class, navigator, "routeTarget"));
    }

    @Test
    public void poisPostedWhileAFrameDrawsThePOIsAreShownByTheNext() throws Exception {
        navigator();
        // posts an empty array while the renderer draws this POI, after it took the array
        POI drawn = new POI() {
            @Override
            public Vector4d getCartPosition() {
                Navigator.renderer.updatePOIsOffline(new POI[0]);
                return super.getCartPosition();
            }
        };
        drawn.setCartPosition(new Vector4d(0, 0, 0, 1));
        Navigator.renderer.updatePOIsOffline(new POI[]{drawn});
        NavigatorStart.run(1000, () -> false);
        // The array posted during the draw must replace the one being drawn, so the array shown is
        // empty.
        assertEquals(0, ((POI[]) field(Renderer.class, Navigator.renderer, "pois")).length);
    }

    @Test
    public void poiQueryKeepsValuesMatchingTheWholeRegexButNoPrivateParking() throws Exception {
        navigator();
        WGS84BoundingBox town = new WGS84BoundingBox();
        // Corners are (longitude, latitude) in radians, lower being the south-west corner.
        town.setLowerCorner(new Point3d(Math.toRadians(8.685), Math.toRadians(49.4075), 0));
        town.setUpperCorner(new Point3d(Math.toRadians(8.690), Math.toRadians(49.4105), 0));
        XapiPOIDataLoader loader = new XapiPOIDataLoader();
        // The regex must match the whole value, so pub|caf keeps only the pub, while caf.* also
        // keeps the café.
        assertEquals(Arrays.asList("Krug"), names(loader.loadPOIs(town, null, "amenity", "pub|caf")));
        assertEquals(Arrays.asList("Café Linde", "Krug"), names(loader.loadPOIs(town, null, "amenity", "pub|caf.*")));
        // Hofparkplatz is access=private
        assertEquals(Arrays.asList("Parkplatz Markt"), names(loader.loadPOIs(town, null, "amenity", "parking")));
    }

    @Test
    public void routeIsOfferedOnlyWithin150KilometresOfTheGpsPosition() throws Exception {
        navigator();
        lookDownAt(49.40985, 8.6885);
        tapCategory(MONEY, "Dorfbank");
        for (double kilometres : new double[] {151, 149}) {
            // A degree of latitude is about 111.32 km, so moving the fix that many degrees south
            // puts it 151 or 149 km away.
            gps(49.40985 - kilometres / 111.32, 8.6885);
            AlertDialog dialog = tapIconBelowCamera();
            // The route button is visible only for the fix within 150 km.
            assertEquals(kilometres < 150, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
            // Dismissing makes the next tap's dialog a new one, which tapIconBelowCamera requires.
            dialog.dismiss();
        }
    }
}
