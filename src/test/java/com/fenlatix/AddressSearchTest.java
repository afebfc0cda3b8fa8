/*
 * Drives a launched Navigator through its search box. An address search must fill the box with the
 * full address and fly the camera above that building. Unknown text and an empty query must each
 * bring up the nothing-found dialog. The box's "debug" and "toggle" commands must log tile state
 * and switch the locate icon. Each wait uses NavigatorStart.run with a time limit and a condition.
 */
package com.fenlatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(SceneGraphSandboxRunner.class)
public class AddressSearchTest {

    @Test
    public void searchFliesAboveTheHouseAndNothingFoundSaysSo() throws Exception {
        ActivityController<Navigator> controller = NavigatorStart.launch();
        Navigator navigator = controller.get();
        // The search needs the geocoder, so the test waits for it first.
        NavigatorStart.run(30000, () -> Navigator.geocoder != null);
        EditText searchBox = navigator.findViewById(R.id.searchBox);

        // Hauptstraße 3 is a building (49.40815, 8.68685) and a shop at its centre; the building ranks first
        String address = "Hauptstraße 3\n69999 Lindenfeld\nBaden-Württemberg\nDeutschland";
        searchBox.setText("Hauptstraße 3");
        navigator.findViewById(R.id.searchButton).performClick();
        // A match alone is not enough; the flight must also have ended before the camera is read.
        NavigatorStart.run(180000, () -> searchBox.getText().toString().equals(address) && !navigator.isViewpointAnimationRunning());
        assertEquals(address, searchBox.getText().toString());
        Vector3d camera = new Vector3d();
        navigator.getNavigation().computeCRSTransform().get(camera);
        // Web Mercator of the building's centre: x = R·lon and y = R·ln(tan(π/4 + lat/2)), with
        // both angles in radians.
        double houseX = Navigator.earthRadius * Math.toRadians(8.68685), houseY = Navigator.earthRadius * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(49.40815) / 2));
        // above the roof (±8.9 m east-west, ±8.5 m north-south), where the building's 17.8 m fill the view
        // (aimed at 14 m; a flight stops once a frame moves less than 0.1 m, some metres short)
        assertEquals(houseX, camera.x, 8);
        // The camera frame's z points south, so the Mercator northing is compared negated; both
        // axes allow 8 m because the flight stops short.
        assertEquals(-houseY, camera.z, 8);
        assertTrue("camera height " + camera.y, camera.y > 10 && camera.y < 30);

        // Turns the camera's ground point back to Mercator (x, -z, 0), so reverse geocoding must
        // name the same building.
        assertEquals(address, Navigator.geocoder.getAdressFromCRSCoordinate(new Point3d(camera.x, -camera.z, 0))[0].toString());

        for (String nothing : new String[] {"Atlantis", ""}) {
            // Resetting means the dialog found next can only come from this query.
            ShadowAlertDialog.reset();
            searchBox.setText(nothing);
            // Masking the IME options gives the keyboard's action id, so this path is tested as
            // well as the button's.
            searchBox.onEditorAction(searchBox.getImeOptions() & EditorInfo.IME_MASK_ACTION); // the keyboard's action key
            NavigatorStart.run(30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull("no dialog for '" + nothing + "'", dialog);
            assertEquals(navigator.getString(R.string.sorry_nothing_found), shadowOf(dialog).getMessage().toString());
        }

        // the search box's own commands: "debug" logs the tiles' state, "toggle" switches the follow icon
        searchBox.setText("debug");
        navigator.findViewById(R.id.searchButton).performClick();
        // The "debug" command shows up only as a log entry under the tag "Tile".
        assertTrue(ShadowLog.getLogsForTag("Tile").stream().anyMatch(log -> log.msg.startsWith("debug at zoom level")));
        searchBox.setText("toggle");
        navigator.findViewById(R.id.searchButton).performClick();
        ImageButton locateButton = navigator.findViewById(R.id.locateButton);
        assertEquals(R.drawable.gps348green, shadowOf(locateButton.getDrawable()).getCreatedFromResId());
        controller.pause();
    }
}
