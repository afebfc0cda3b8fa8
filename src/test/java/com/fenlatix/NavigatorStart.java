package com.fenlatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.vecmath.Point3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.WebStandIn;

/**
 * The start: runs Navigator under Robolectric against the web stand-in for navigator.seconds
 * (default 30) and saves a picture of its window to target/navigator.png.
 * Run with: mvn -B test -Dtest=NavigatorStart
 */
@RunWith(SceneGraphSandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigatorStart {

    /**
     * Starts the web stand-in (it sets http.proxyHost/http.proxyPort) and builds Navigator on a
     * device with OpenGL ES 2.0, which the manifest requires.
     */
    static ActivityController<Navigator> launch() throws Exception {
        WebStandIn.start();
        ActivityController<Navigator> controller = Robolectric.buildActivity(Navigator.class);
        ConfigurationInfo openGLES20 = new ConfigurationInfo();
        openGLES20.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(openGLES20);
        return controller.setup();
    }

    /** Keeps the main looper idled, as the app's host would, for millis or until done. */
    static void run(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The camera's CRS position (x, height, -y) at the given height over Lindenfeld, the stand-in's village. */
    static Point3d overLindenfeld(double height) {
        double lat = Math.toRadians(49.40918), lon = Math.toRadians(8.68744);
        return new Point3d(Navigator.earthRadius * lon, height, -Navigator.earthRadius * Math.log(Math.tan(Math.PI / 4 + lat / 2)));
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<Navigator> controller = launch();
        long millis = Long.getLong("navigator.seconds", 30) * 1000;
        run(millis / 3, () -> false);
        // Brings the camera down over the village: deeper tiles, its buildings and trees load.
        controller.get().moveToCRSPosition(overLindenfeld(600), false);
        run(millis - millis / 3, () -> false);
        View window = controller.get().getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/navigator.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.pause();
    }
}
