package com.fenlatix;

import android.util.Log;

import com.fenlatix.services.w3ds.Layer;

import java.util.ArrayList;

import javax.vecmath.Point3d;

/**
 * LOD worker of a LODManager. It takes LODJobs from the manager's queue: an increase replaces a
 * tile's own data by its four child tiles, a decrease replaces the children by the tile's own data.
 * Data comes from the cache or from the layer's data loader.
 */
public class LODThread extends Thread {

	private static final String TAG = "LODThread";

	/**
	 * Serialises the scene changes of all workers of all managers; Tile's setters are not
	 * synchronised.
	 */
	private static final Object applyLock = new Object();

	private LODManager lodManager;
	private volatile boolean running = true;
	private volatile boolean killed = false;
	volatile boolean stoppedRunning = false;

	/**
	 * Guards currentJob and aborted.
	 */
	private final Object jobLock = new Object();
	private LODJob currentJob;
	private volatile boolean aborted = false;

	public LODThread(LODManager lodManager) {
		this.lodManager = lodManager;
	}

	public void setRunning(boolean running) {
		this.running = running;
		wakeUp();
	}

	public boolean isRunning() {
		return running;
	}

	public void setKilled(boolean killed) {
		this.killed = killed;
		wakeUp();
	}

	public boolean isKilled() {
		return killed;
	}

	private synchronized void wakeUp() {
		notifyAll();
	}

	/**
	 * Aborts the job in progress if it is a decrease.
	 */
	public void interrupDecreaseDownLoadDataThread() {
		abortCurrentJob(LODJob.MODE_DECREASE);
	}

	/**
	 * Aborts the job in progress if it is an increase.
	 */
	public void interrupIncreaseDownLoadDataThreads() {
		abortCurrentJob(LODJob.MODE_INCREASE);
	}

	private void abortCurrentJob(int mode) {
		synchronized (jobLock) {
			if (currentJob != null && currentJob.getMode() == mode && !aborted) {
				aborted = true;
				interrupt();
			}
		}
	}

	public void run() {
		while (!killed) {
			while (running && !killed) {
				LODJob job;
				synchronized (lodManager.queueLock) {
					job = lodManager.queue.poll();
					if (job != null)
						job.getTile().lodThreadProcessingStatus = Tile.LODTHREAD_PROCESSING;
				}
				if (job != null) {
					processJob(job);
				} else {
					try {
						sleep(50);
					} catch (InterruptedException e) {
					}
				}
			}
			stoppedRunning = true;
			// Loops, so a setRunning or setKilled that comes before the wait is not lost.
			synchronized (this) {
				while (!running && !killed) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
			stoppedRunning = false;
		}
		stoppedRunning = true;
	}

	private void processJob(LODJob job) {
		Tile tile = job.getTile();
		try {
			job.setStatus(LODJob.STATUS_DOWNLOADING_DATA);
			synchronized (jobLock) {
				currentJob = job;
			}
			// Jobs for tiles that left the scene or need no change are dropped.
			if (job.getMode() == LODJob.MODE_INCREASE) {
				tile.currentOperationStatus = Tile.OPERATION_STATUS_INCREASE;
				if (tile.isLive() && tile.childrenStatus != Tile.CHILDREN_STATUS_CHILDREN_BRANCHGROUP && !tile.maxZoomLevelReached)
					increase(job, tile);
			} else {
				tile.currentOperationStatus = Tile.OPERATION_STATUS_DECREASE;
				if (tile.isLive() && tile.childrenStatus != Tile.CHILDREN_STATUS_SCENE_BRANCHGROUP)
					decrease(job, tile);
			}
		} catch (InterruptedException e) {
			Log.d(TAG, "job interrupted " + tile);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			tile.currentOperationStatus = Tile.OPERATION_STATUS_NONE;
			synchronized (lodManager.queueLock) {
				if (!lodManager.containsJob(tile))
					tile.currentQueueStatus = Tile.QUEUE_STATUS_NONE;
			}
			// Last, so CheckActiveTilesThread sees the tile idle only with its other states set.
			tile.lodThreadProcessingStatus = Tile.LODTHREAD_IDLE;
			job.setStatus(LODJob.STATUS_DEAD);
			synchronized (jobLock) {
				currentJob = null;
				aborted = false;
				Thread.interrupted();
			}
			CheckActiveTilesThread.update();
		}
	}

	private void increase(LODJob job, Tile tile) throws InterruptedException {
		Point3d c = tile.getCRSCenter();
		double childSize = tile.getCRSSize()/2.0;
		// Same centres and order as Tile.increaseLOD: (-x,-y), (-x,+y), (+x,-y), (+x,+y).
		Point3d[] centers = new Point3d[]{
				new Point3d(c.x - childSize/2.0, c.y - childSize/2.0, c.z),
				new Point3d(c.x - childSize/2, c.y + childSize/2, c.z),
				new Point3d(c.x + childSize/2, c.y - childSize/2, c.z),
				new Point3d(c.x + childSize/2, c.y + childSize/2, c.z)};
		Tile[] children = new Tile[4];
		SceneBranchGroup[] data = new SceneBranchGroup[4];
		for (int i = 0; i < 4; i++) {
			if (aborted)
				return;
			children[i] = new Tile(centers[i], childSize, tile.getLayer());
			// OSM y grows southwards, CRS y northwards.
			children[i].setOsmZoomLevel(tile.getOsmZoomLevel() + 1);
			children[i].setOsmX(2*tile.getOsmX() + (i >= 2 ? 1 : 0));
			children[i].setOsmY(2*tile.getOsmY() + (i%2 == 1 ? 0 : 1));
			data[i] = getData(children[i], true);
		}
		job.setStatus(LODJob.STATUS_FINISHED_DOWNLOADING_DATA);
		synchronized (applyLock) {
			if (aborted || killed || !tile.isLive())
				return;
			ChildrenBranchGroup childrenBranchGroup = new ChildrenBranchGroup();
			childrenBranchGroup.setName("childrenBranchGroup");
			for (int i = 0; i < 4; i++) {
				// The Tile links are set after attaching: a linked group is not attached again.
				children[i].setSceneBranchGroup(data[i]);
				data[i].setParent(children[i]);
				children[i].setXnaviLive(true);
				childrenBranchGroup.addChild(children[i]);
			}
			tile.childrenTiles = children;
			tile.setChildrenBranchGroup(childrenBranchGroup);
			childrenBranchGroup.setParent(tile);
		}
		// Only now live, so their range checks and jobs are not dropped.
		CheckActiveTilesThread.addActiveTiles(children);
	}

	private void decrease(LODJob job, Tile tile) throws InterruptedException {
		SceneBranchGroup data = getData(tile, false);
		// Without data the children stay; CheckActiveTilesThread retries.
		if (data == null)
			return;
		job.setStatus(LODJob.STATUS_FINISHED_DOWNLOADING_DATA);
		synchronized (applyLock) {
			if (aborted || killed || !tile.isLive())
				return;
			ArrayList<Tile> descendants = new ArrayList<Tile>();
			addDescendants(tile, descendants);
			Tile[] removed = descendants.toArray(new Tile[0]);
			CheckActiveTilesThread.removeActiveTiles(removed);
			for (Tile t : removed)
				lodManager.removeJobs(t);
			tile.setSceneBranchGroup(data);
			data.setParent(tile);
			tile.childrenTiles = null;
		}
	}

	private static void addDescendants(Tile tile, ArrayList<Tile> descendants) {
		if (tile.childrenTiles != null) {
			for (Tile child : tile.childrenTiles) {
				descendants.add(child);
				addDescendants(child, descendants);
			}
		}
	}

	/**
	 * The tile's data from the cache, else from the layer's loader if the tile is not larger than
	 * the layer's largest tile. Tiles without data get an empty group when placeholder is set or
	 * when they are too large to load.
	 */
	private SceneBranchGroup getData(Tile tile, boolean placeholder) throws InterruptedException {
		Layer layer = tile.getLayer();
		if (tile.getCacheKey() == null)
			tile.createCacheKey();
		String cacheKey = tile.getCacheKey();
		SceneBranchGroup data = Navigator.cache.findBranchGroup(cacheKey);
		boolean loadable = tile.getCRSSize() <= layer.getTileMaxSize();
		if (data == null && loadable) {
			data = layer.getDataLoader().loadData(tile);
			if (data != null && !aborted) {
				Navigator.cache.storeBranchGroup(cacheKey, data);
				Navigator.cache.checkCache();
			}
		}
		if (data == null && (placeholder || !loadable)) {
			data = new SceneBranchGroup();
			data.setName("sceneBranchGroup");
			data.setCacheKey(cacheKey);
			data.setJava3DCenter(tile.getJava3DCenter());
			data.setCRSCenter(tile.getCRSCenter());
			data.setLayer(layer);
			data.setCRSSize(tile.getCRSSize());
			data.setJ3DNormal(tile.getJ3DNormal());
		}
		return data;
	}
}
