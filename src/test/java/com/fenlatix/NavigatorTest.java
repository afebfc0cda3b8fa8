/*
 * Launches Navigator and waits up to a minute for any tile under the base tile to have its branch
 * group in the shared cache, then checks that init ran, both LOD managers are running and base
 * data arrived.
 */
package com.fenlatix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(SceneGraphSandboxRunner.class)
public class NavigatorTest {

    /**
     * Depth first: true as soon as this tile, or any descendant, has a cache key found in
     * Navigator.cache; a null tile or childless tile with no data gives false.
     */
    private static boolean hasData(Tile tile) {
        if (tile == null)
            return false;
        if (tile.getCacheKey() != null && Navigator.cache.findBranchGroup(tile.getCacheKey()) != null)
            return true;
        Tile[] children = tile.childrenTiles;
        if (children != null)
            for (Tile child : children)
                if (hasData(child))
                    return true;
        return false;
    }

    @Test
    public void launchRunsInitAndLoadsBaseTiles() throws Exception {
        ActivityController<Navigator> controller = NavigatorStart.launch();
        Navigator navigator = controller.get();
        // run returns on timeout without failing, so the checks below repeat the condition to
        // fail.
        NavigatorStart.run(60000, () -> hasData(navigator.baseTile));
        assertNotNull("init did not run", navigator.baseLodManager);
        assertTrue("LOD threads not running", navigator.baseLodManager.isRunning() && navigator.buildingsLodManager.isRunning());
        assertTrue("no base tile received its data", hasData(navigator.baseTile));
        controller.pause();
    }
}
