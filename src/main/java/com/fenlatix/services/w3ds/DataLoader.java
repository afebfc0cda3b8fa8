package com.fenlatix.services.w3ds;

import android.content.Context;

import com.fenlatix.Navigator;
import com.fenlatix.SceneBranchGroup;
import com.fenlatix.Tile;

import javax.vecmath.Point3d;

/**
 * Base of the layer data loaders. The LOD workers call loadData; the loaders implement doLoadData.
 */
public abstract class DataLoader {

	/**
	 * Width of the whole Mercator world in CRS metres (2*pi*6378137), the size of a zoom 0 tile.
	 */
	private static final double WORLD_SIZE = 40075016.68557849;

	/**
	 * Set before any subclass constructor runs, since they create appearances with it.
	 */
	protected Context mContext = Navigator.impl;

	abstract SceneBranchGroup doLoadData(Tile tile) throws InterruptedException;

	/**
	 * Loads the tile's scene data; blocks until its GL buffers are made. May return null.
	 */
	public SceneBranchGroup loadData(Tile tile) throws InterruptedException {
		return doLoadData(tile);
	}

	/**
	 * "layer/z/x/y" from the layer and the tile's CRS centre and size only (x east, y from the
	 * north edge), so tiles built from the same centre and size get the same key.
	 */
	public String createCacheKey(Tile tile) {
		double size = tile.getCRSSize();
		Point3d center = tile.getCRSCenter();
		long z = Math.round(Math.log(WORLD_SIZE/size)/Math.log(2.0));
		long x = (long)Math.floor((center.x + WORLD_SIZE/2.0)/size);
		long y = (long)Math.floor((WORLD_SIZE/2.0 - center.y)/size);
		return tile.getLayer().getIdentifier() + "/" + z + "/" + x + "/" + y;
	}
}
