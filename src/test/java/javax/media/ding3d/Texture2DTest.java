/*
 * Loads tile bitmaps from WebStandIn through Texture2D.loadBitmapFromUrl: two tiles decode, the
 * first 16 pixels wide, and the last request must throw FileNotFoundException.
 */
package javax.media.ding3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.fenlatix.SceneGraphSandboxRunner;

import standin.WebStandIn;

@RunWith(SceneGraphSandboxRunner.class)
public class Texture2DTest {

    @Test(expected = FileNotFoundException.class)
    public void loadBitmapFromUrlDecodesATileAndThrowsOnAMissingOne() throws Exception {
        WebStandIn.start();
        Texture2D tile = new Texture2D("http://b.tile.openstreetmap.org/16/34349/22392.png");
        assertTrue(tile.loadBitmapFromUrl());
        assertEquals(16, tile.getBitmap().getWidth());
        assertTrue(new Texture2D("http://korona.geog.uni-heidelberg.de/tiles/roads/x=34349&y=22392&z=16").loadBitmapFromUrl());
        // At zoom 2, x runs from 0 to 3, so x = 4 gets a 404, which must surface as
        // FileNotFoundException.
        new Texture2D("http://a.tile.openstreetmap.org/2/4/0.png").loadBitmapFromUrl();
    }
}
