/*
 * Keeps tile level of detail in step with the viewer on a polling thread. Static methods change
 * the shared activeTiles list under activeTilesLock and raise the update flag. Every 100 ms while
 * running, the thread consumes the flag, copies the list and tests each tile against the current
 * Java 3D position and viewing direction, calling increaseLOD or decreaseLOD when its range status
 * changes. setRunning(false) parks the thread in goToSleep until setRunning(true) or
 * setKilled(true) notifies it.
 */
package com.fenlatix;

import android.util.Log;

import com.fenlatix.services.w3ds.Layer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class CheckActiveTilesThread extends Thread {

	private static final String TAG = "CheckActiveTilesThread";
	
	/**
	 * Shared across all instances; every change made in this class except clearStaticFields
	 * happens while holding activeTilesLock.
	 */
	public static List<Tile> activeTiles = new LinkedList<Tile>();
	
	private static Object activeTilesLock = new Object();
	
	private static boolean refresh = false;
	/**
	 * Volatile because other threads set it while run reads and clears it; it starts true so the
	 * first pass runs at once.
	 */
	private static volatile boolean update = true;
	
	private volatile boolean killed = false;
	private Vector3d currentJ3DPosition = new Vector3d();
	private volatile boolean running = true;
	
	public static void refresh() {
		refresh = true;
	}

	public boolean isKilled() {
		return killed;
	}

	public boolean isRunning() {
		return running;
	}

	public static void removeActiveTiles(Layer layer) {
		synchronized(activeTilesLock) {
			try {
				// Walks backwards so removing by index does not shift tiles that are still to be
				// visited.
				for(int i=activeTiles.size()-1;i>=0;i--) {
					Tile tile = activeTiles.get(i);
					if(tile.getLayer() == layer) {
						activeTiles.remove(i);
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			update = true;
		}
	}
	
	public static void addActiveTiles(Tile[] tiles) {
		synchronized(activeTilesLock) {
			for(int i=0;i<tiles.length;i++) {
				activeTiles.add(tiles[i]);
			}
			update = true;
		}
	}
	
	public static void removeActiveTiles(Tile[] tiles) {
		synchronized(activeTilesLock) {
			for(int i=0;i<tiles.length;i++) {
				// List.remove(Object) drops only the first equal entry, so a tile added twice
				// needs two removals.
				activeTiles.remove(tiles[i]);
			}
			update = true;
		}
	}
	
	public static void removeAllActiveTiles() {
		synchronized(activeTilesLock) {
			activeTiles.clear();
		}
	}

	public static void addActiveTile(Tile tile) {
		synchronized(activeTilesLock) {
			// Tiles lacking a Java 3D center are logged and skipped, since the range test needs
			// it; update is still raised.
			if(tile.getJava3DCenter()!=null) {
				activeTiles.add(tile);
			} else {
				Log.e(TAG,"trying to add tile without j3d center");
			}
			update = true;
		}
	}
	
	public static void update() {
		update = true;
	}

	public void setKilled(boolean killed) {
		this.killed = killed;
		wakeUp();
	}
	
	public void setRunning(boolean running) {
		this.running = running;
		wakeUp();
	}

	
	/*////////////////////////////////////////////////////////////////////
	 * sleep mechanism
	 *///////////////////////////////////////////////////////////////////
	
	synchronized void goToSleep() {
		Log.i(TAG,"goToSleep");
		try {
			// Waits only while paused and not killed, so a setRunning or setKilled that comes before
			// the wait is not lost.
			while(!running && !killed)
				wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	synchronized void wakeUp() {
		Log.i(TAG,"wakeUp");
		notifyAll();
	}

	
	/*////////////////////////////////////////////////////////////////////
	 * actual thread run mechanism
	 *///////////////////////////////////////////////////////////////////
	
	public void run() {
		while(!killed) {
			
			// Allocated once per outer pass and refilled under the lock each time, so the tile
			// checks run without holding activeTilesLock.
			List<Tile> activeTilesCopy = new LinkedList<Tile>();
			
			while(running) {
				if(!update) {
					// Wait until next update is necessary
				} else {
					// Cleared before the pass, so a change arriving during the pass raises it
					// again and causes another pass.
					update = false;
			
					if(Navigator.navigation != null) {

						Navigator.currentJ3DTransform.get(currentJ3DPosition);
						Vector3d currentJ3DViewingDirection = Navigator.navigation.getJ3DViewingDirection();

						// This is necessary since otherwise the activeTiles list may be modified while
						// operation is on with the following. We really have to have a copy of activeTiles
						// at this point, meaning we prevent the activeTiles list itself to be manipulated
						// during the following activity ...
						synchronized(activeTilesLock) {
							activeTilesCopy.clear();
							activeTilesCopy.addAll(activeTiles);
						}
						
						Iterator<Tile> it = activeTilesCopy.iterator();
						while(it.hasNext()) {
							
							Tile activeTile = it.next();
							
							if(activeTile!=null) {
								Point3d center = activeTile.getJava3DCenter();
								if(center==null) {
									Log.e(TAG,"run tile.center == null");
								} else {
									boolean withinRange = activeTile.withinRange(currentJ3DPosition,currentJ3DViewingDirection);											
									if(withinRange) {											
										// Already inside: increaseLOD is called again only if the
										// tile is unqueued, its LOD thread is idle, it still holds
										// its scene branch group and it is below max zoom.
										if(activeTile.rangeStatus == Tile.RANGE_STATUS_INSIDE) {
											if(	activeTile.currentQueueStatus == Tile.QUEUE_STATUS_NONE &&
												activeTile.lodThreadProcessingStatus == Tile.LODTHREAD_IDLE &&
												activeTile.childrenStatus == Tile.CHILDREN_STATUS_SCENE_BRANCHGROUP &&
												!activeTile.maxZoomLevelReached) {
												Log.e(TAG,"ERROR: run invalid rangeStatus: RANGE_STATUS_INSIDE, correcting tile: "+activeTile.hashCode());
												activeTile.increaseLOD();
											}
										} else {
											// Status is set before increaseLOD so later passes
											// treat the tile as inside and only repeat the call in
											// the idle case above.
											activeTile.rangeStatus = Tile.RANGE_STATUS_INSIDE;
											activeTile.increaseLOD();
										}
									} else {
										// Mirror of the inside case: decreaseLOD is repeated only
										// for an unqueued, idle tile that still holds its children
										// branch group.
										if(activeTile.rangeStatus == Tile.RANGE_STATUS_OUTSIDE) {
											if(	activeTile.currentQueueStatus == Tile.QUEUE_STATUS_NONE &&
												activeTile.lodThreadProcessingStatus == Tile.LODTHREAD_IDLE &&
												activeTile.childrenStatus == Tile.CHILDREN_STATUS_CHILDREN_BRANCHGROUP) {
												Log.e(TAG,"ERROR: run invalid rangeStatus: RANGE_STATUS_OUTSIDE, correcting");
												activeTile.decreaseLOD();
											}
										} else {
											activeTile.rangeStatus = Tile.RANGE_STATUS_OUTSIDE;
											activeTile.decreaseLOD();
										}
									}
								}
							}
						}

					}		
					
				}
				try {
					// Polling interval: an update is picked up within about 100 ms plus the time
					// of the current pass.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Parks the thread while it is paused and not killed; killed is checked after it
			// returns.
			goToSleep();
		}	
	}

	public static void clearStaticFields() {
		Log.i(TAG,"clearStaticFields");
		activeTiles = new LinkedList<Tile>();
	}

}
