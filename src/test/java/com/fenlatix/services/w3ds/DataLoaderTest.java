/*
 * Checks that DataLoader.createCacheKey gives a tile the same key on every call and after a shift
 * of 1e-6 in its centre, yet a different key for each neighbour, for another layer and for the
 * world tile. The loader and both layers are anonymous subclasses that share one loader whose
 * doLoadData returns null, so only the key is exercised.
 */
package com.fenlatix.services.w3ds;

import static org.junit.Assert.assertEquals;

import com.fenlatix.SceneBranchGroup;
import com.fenlatix.Tile;

import java.util.Arrays;
import java.util.HashSet;

import javax.vecmath.Point3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    private final DataLoader loader = new DataLoader() {
        @Override
        SceneBranchGroup doLoadData(Tile tile) {
            return null;
        }
    };

    private Layer layer(String identifier) {
        Layer layer = new Layer() {
            @Override
            public DataLoader getDataLoader() {
                return loader;
            }
        };
        layer.setIdentifier(identifier);
        return layer;
    }

    private String key(double x, double y, double size, Layer layer) {
        Tile tile = new Tile();
        tile.setCRSCenter(new Point3d(x, y, 0));
        tile.setCRSSize(size);
        tile.setLayer(layer);
        return loader.createCacheKey(tile);
    }

    @Test
    public void cacheKeysAreStableAndDifferBetweenNeighboursAndLayers() {
        Layer base = layer("Base"), buildings = layer("buildings");
        // The zoom 16 tile over Heidelberg, reached from the world tile by halving as the LOD
        // workers do.
        double r = 6378137, lat = Math.toRadians(49.41);
        // Projects the point to spherical Mercator: x = r·lon and y = r·ln(tan(π/4 + lat/2)), with
        // the angles in radians.
        double x = r*Math.toRadians(8.69), y = r*Math.log(Math.tan(Math.PI/4 + lat/2));
        double size = 2*Math.PI*r, cx = 0, cy = 0;
        // Each pass halves size and moves the centre half the new size toward (x, y), so after 16
        // passes the tile is 2πr/65536 wide and contains the point.
        for (int zoom = 1; zoom <= 16; zoom++) {
            size = size/2.0;
            cx += x < cx ? -size/2 : size/2;
            cy += y < cy ? -size/2 : size/2;
        }
        String tileKey = key(cx, cy, size, base);
        assertEquals(tileKey, key(cx, cy, size, base));
        assertEquals(tileKey, key(cx + 1e-6, cy - 1e-6, size, base));

        HashSet<String> keys = new HashSet<String>(Arrays.asList(tileKey,
                key(cx + size, cy, size, base), key(cx, cy + size, size, base),
                key(cx - size, cy - size, size, base), key(cx, cy, size, buildings),
                key(0, 0, 2*Math.PI*r, base), key(0, 0, 2*Math.PI*r, buildings)));
        // The set holds seven keys only if no two of these share one: the tile, its three
        // neighbours, its copy in buildings, and the two world tiles.
        assertEquals(7, keys.size());
    }
}
