package com.fenlatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.fenlatix.bgutils.Google2Cart;

import javax.media.ding3d.Transform3D;
import javax.vecmath.Vector3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(SceneGraphSandboxRunner.class)
public class LocationTrackerTest {

    private static Location fix(String provider, double latitude, double longitude, float bearing, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setBearing(bearing);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // LocationManager drops a fix that comes sooner than the requested interval after the last
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Answers the app's pending permission request as the system does after the user's tap. */
    private static void answerPermissionRequest(Navigator navigator, boolean allow) {
        PermissionsRequest request = shadowOf(navigator).getLastRequestedPermission();
        assertNotNull("no permission requested", request);
        if (allow)
            shadowOf(navigator.getApplication()).grantPermissions(request.requestedPermissions);
        int answer = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        navigator.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {answer});
    }

    /** The camera's position in the CRS frame that Navigator flies to (x: east, y: height, z: -north). */
    private static Vector3d cameraCRSPosition() {
        Vector3d position = new Vector3d();
        Navigator.navigation.computeCRSTransform().get(position);
        return position;
    }

    /** The flight approaches its target in shrinking steps and stops a few metres short. */
    private static void assertCameraAbove(double latitude, double longitude) {
        Vector3d camera = cameraCRSPosition();
        double radLatitude = Math.toRadians(latitude);
        assertEquals(Math.toRadians(longitude) * Navigator.earthRadius, camera.x, 20);
        assertEquals(200, camera.y, 20);
        assertEquals(-Math.log(Math.tan((Math.PI / 2 + radLatitude) / 2)) * Navigator.earthRadius, camera.z, 20);
    }

    private static int locateIcon(ImageButton locateButton) {
        return shadowOf(locateButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fixesMoveMarkerAndCameraWhileFollowing() throws Exception {
        ActivityController<Navigator> controller = NavigatorStart.launch();
        Navigator navigator = controller.get();
        ShadowLocationManager locationManager = shadowOf((LocationManager) navigator.getSystemService(Context.LOCATION_SERVICE));
        NavigatorStart.run(60000, () -> navigator.baseLodManager != null && shadowOf(navigator).getLastRequestedPermission() != null);

        // the user taps Deny: a toast, and no updates are requested
        answerPermissionRequest(navigator, false);
        NavigatorStart.run(500, () -> false);
        assertEquals("Permission denied. Switching off location services", ShadowToast.getTextOfLatestToast());
        assertEquals(0, locationManager.getLocationUpdateListeners().size());

        // the user comes back to the app (Robolectric never asks for a rationale, so the app asks again) and taps Allow
        controller.stop().restart().start();
        NavigatorStart.run(500, () -> false);
        answerPermissionRequest(navigator, true);
        NavigatorStart.run(2000, () -> !locationManager.getLocationUpdateListeners().isEmpty());

        // a fix in Lindenfeld, bearing 270°
        locationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 49.4090, 8.6875, 270, 5, System.currentTimeMillis()));
        NavigatorStart.run(500, () -> false);
        assertEquals(Math.toRadians(49.4090), navigator.getGpsPosition().x, 1e-9);
        assertEquals(Math.toRadians(8.6875), navigator.getGpsPosition().y, 1e-9);
        Transform3D marker = new Transform3D();
        Navigator.renderer.getMarkerTransformGroup().getTransform(marker);
        Vector3d markerPosition = new Vector3d();
        marker.get(markerPosition);
        assertTrue(markerPosition.epsilonEquals(new Google2Cart().getCartPoint(Math.toRadians(49.4090), Math.toRadians(8.6875), 0), 1));

        // the locate button: follow on, green, the camera flies above the position
        ImageButton locateButton = navigator.findViewById(R.id.locateButton);
        locateButton.performClick();
        assertEquals(R.drawable.gps348green, locateIcon(locateButton));
        NavigatorStart.run(60000, () -> !navigator.isViewpointAnimationRunning());
        assertCameraAbove(49.4090, 8.6875);

        // a second fix while following moves the camera to it
        locationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 49.4100, 8.6893, 90, 5, System.currentTimeMillis()));
        NavigatorStart.run(500, () -> false);
        NavigatorStart.run(60000, () -> !navigator.isViewpointAnimationRunning());
        assertCameraAbove(49.4100, 8.6893);

        // touching the globe ends following
        long now = SystemClock.uptimeMillis();
        navigator.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        assertEquals(R.drawable.gps348, locateIcon(locateButton));
        controller.pause();
    }

    @Test
    public void bestOfGpsAndNetworkWithinTenSecondsAndBearingPast180Negative() {
        double[] sent = new double[4];
        Navigator navigator = new Navigator() {
            @Override
            public void setCurrentLocation(double radLatitude, double radLongitude, double radBearing, double accuracy_meter) {
                sent[0] = radLatitude;
                sent[1] = radLongitude;
                sent[2] = radBearing;
                sent[3] = accuracy_meter;
            }
        };
        LocationTracker tracker = new LocationTracker(navigator);
        tracker.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 49.4080, 8.6860, 270, 8, 5000));
        assertEquals(Math.toRadians(49.4080), sent[0], 1e-9);
        assertEquals(Math.toRadians(8.6860), sent[1], 1e-9);
        assertEquals(-Math.PI / 2, sent[2], 1e-6);
        // 7 s apart: the more accurate GPS fix wins, then the more accurate network fix
        tracker.onLocationChanged(fix(LocationManager.NETWORK_PROVIDER, 49.4100, 8.6893, 90, 30, 12000));
        assertEquals(8, sent[3], 0);
        tracker.onLocationChanged(fix(LocationManager.NETWORK_PROVIDER, 49.4100, 8.6893, 90, 3, 14000));
        assertEquals(3, sent[3], 0);
        assertEquals(Math.PI / 2, sent[2], 1e-6);
        // 10 s or more apart: the newer fix wins
        tracker.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 49.4080, 8.6860, 180, 8, 24000));
        assertEquals(8, sent[3], 0);
        assertEquals(Math.PI, sent[2], 1e-6);
        tracker.onLocationChanged(fix(LocationManager.NETWORK_PROVIDER, 49.4100, 8.6893, 90, 30, 35000));
        assertEquals(30, sent[3], 0);
    }
}
