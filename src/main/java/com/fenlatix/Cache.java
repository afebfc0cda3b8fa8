package com.fenlatix;

import android.app.ActivityManager;
import android.util.Log;

import com.fenlatix.services.w3ds.Layer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.media.ding3d.BranchGroup;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * In-memory cache of scene branch groups keyed by cache key. Map access goes through lock, except
 * numCacheEntries and checkCache.
 */
public class Cache {
	
	private static String TAG = "Cache";
	
	private HashMap<String,SceneBranchGroup> memoryCache = new HashMap<String,SceneBranchGroup>();

	/**
	 * Entry count above which checkCache trims, whether or not the system reports low memory.
	 */
	private final int maxCacheSize = 2800;
	static Runtime rt = Runtime.getRuntime();
    ActivityManager activityManager;
	
	private Navigator navigator;
	
	// A lock object
	private Object lock = new Object();

	public Cache(Navigator navigator) {
		this.navigator = navigator;
	}
	
	/*
	 * Put a new branchgroup with the specified cache key into the runtime cache.
	 * If an old branchgroup is found with that cache key it will be overwritten.
	 * @param cacheKey
	 * @param bg
	 */
	public void storeBranchGroup(String cacheKey, SceneBranchGroup bg) {
	    synchronized(lock) {
	    	// Replaces any group already stored under the same key.
	    	memoryCache.put(cacheKey, bg);
	    	if(Navigator.isVerbose())System.out.println("chache size: "+memoryCache.size());
	    }
	}
	
	/*
	 * Remove the branchgroup with the specified cache key from memory.
	 */
	public void removeBranchGroup(String cacheKey) {
	    synchronized(lock) {
	    	memoryCache.remove(cacheKey);
	    	if(Navigator.isVerbose())System.out.println("chache size: "+memoryCache.size());
	    }
	}
	
	/*
	 * Retrieve a branchgroup with the specified cache key from memory.
	 * If no branchgroup is found, null will be returned.
	 * @param cacheKey
	 * @return the cached branchgroup or null
	 */
	public SceneBranchGroup findBranchGroup(String cacheKey) {
		synchronized(lock) {
		    return memoryCache.get(cacheKey);
		}
	}	

	/*
	 * Clear the entire 3D runtime memory cache.
	 */
	public void clearAllBranchGroups() {
		synchronized(lock) {
			memoryCache.clear();
		}		
	}
	
	/*
	 * Delete the objects of all branchgroups in the cache.
	 */
	public void deleteObjects() {
	    synchronized(lock) {
		    try {
	    		Vector<String> removeList = new Vector<String>();
		    	Set<Map.Entry<String, SceneBranchGroup>> set = memoryCache.entrySet();
		    	Iterator<Map.Entry<String, SceneBranchGroup>> it = set.iterator();
		    	while(it!=null && it.hasNext()) {
		    		Map.Entry<String, SceneBranchGroup> entry = it.next();
		    		SceneBranchGroup bg = entry.getValue();
		    		// Entries stay in the map; only their objects are deleted. An exception skips
		    		// only its own entry.
		    		try {
		    			bg.deleteObject();
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    	}
		    } catch (Exception e) {
				e.printStackTrace();
		    }
	    }
	}


	/**
	 * clear an entire layer from memory.
	 * 
	 * @param removelayer
	 */
	public void clearLayer(Layer removelayer) {
		synchronized(lock) {
		    try {
	    		Vector<String> removeList = new Vector<String>();
		    	
	    		// Keys are collected first and removed after the loop, because removing from the
	    		// map while iterating its entry set throws ConcurrentModificationException.
	    		Set<Map.Entry<String, SceneBranchGroup>> set = memoryCache.entrySet();
		    	Iterator<Map.Entry<String, SceneBranchGroup>> it = set.iterator();
		    	
		    	while(it!=null && it.hasNext()) {
		    		Map.Entry<String, SceneBranchGroup> entry = it.next();
		    		SceneBranchGroup bg = entry.getValue();
		    		Layer layer = bg.getLayer();
		    		// Layers are matched by identity, not equals.
		    		if(layer == removelayer) {
			   			// Removal uses the group's own cache key, so it only works when that key
			   			// matches the map key it was stored under.
			    		removeList.add(bg.getCacheKey());	
		    		}
		    	}
		    	
		    	int removeListSize = removeList.size();
	    		if(Navigator.isVerbose())System.out.println("SceneBranchGroupManager.clearLayer "+removelayer.getTitle()+" removing "+removeListSize+" branchgroups");
		    	for(int i=0;i<removeListSize;i++) {
		    		memoryCache.remove(removeList.get(i));
		    	}
    		
		    } catch (Exception e) {
				e.printStackTrace();
		    }
		}
	}

	public int numCacheEntries() {
		return memoryCache.size();
	}
	
	/*
	 * This method tries to clean up the cache memory to free up room for new
	 * branchgroups. It considers all branchgroups not marked as "live" and
	 * keeps the four with the highest range value relative to the current
	 * view position and viewing direction in an internal array. These four
	 * are then removed from the cache. Branchgroups without a Java3D center
	 * are removed as well.
	 * @param currentViewPos
	 * @param currentViewingDirection
	 * @return the number of removed branchgroups with a Java3D center
	 */
	public int reduceMemoryCacheByFour(Vector3d currentViewPos, Vector3d currentViewingDirection) {	
		int removed = 0;
		synchronized(lock) {
			try {
		    	Set<Map.Entry<String, SceneBranchGroup>> set = memoryCache.entrySet();
		    	Iterator<Map.Entry<String, SceneBranchGroup>> it = set.iterator();
	
		    	// Kept in ascending range order, with index 3 the largest. Slots start at 0.0, so
		    	// a group needs a range value above 0 to be chosen.
		    	SceneBranchGroup[] removeBGs = new SceneBranchGroup[4];
		    	double[] removeBGRangeValues = new double[4];
	
		    	int count = 0;
		    	
		    	// Some BranchGroups may have no Java3DCenter computed. Remember them in order
		    	// to remove them after the enumeration.
				ArrayList<String> invalidBGKeys = new ArrayList<String>(); 
		    	
		    	// One scratch tile is reused to score every group.
		    	Tile test_tile = new Tile();
		    	while(it!=null && it.hasNext()) {
		    		count++;
		    		Map.Entry<String, SceneBranchGroup> entry = it.next();
		    		SceneBranchGroup bg = entry.getValue();
		    		// Null entries and live groups are never evicted here.
		    		if(bg!=null && !bg.isLive()) {
		    			// A missing CRS center is only logged; the group is still scored.
		    			if(bg.getCRSCenter()==null) {
		    				Log.d(TAG,"SceneBranchGroupManager.reduceMemoryCacheByFour bg.getCRSCenter() == null");
		    			}
		    			Point3d java3DCenter = bg.getJava3DCenter();
		    			test_tile.setJava3DCenter(java3DCenter);
		    			test_tile.setCRSCenter(bg.getCRSCenter());
		    			test_tile.setLayer(bg.getLayer());
		    			test_tile.setCRSSize(bg.getCRSSize());
		    			test_tile.setJ3DNormal(bg.getJ3DNormal());
		    			if(java3DCenter!=null) {
			    			double rangeValue = test_tile.computeRangeValue(currentViewPos, currentViewingDirection);
		    				// Finds the last slot whose value is below the new one, shifts lower
		    				// slots down and drops slot 0. Example: [0,0,5,9] with 7 gives
		    				// position 2 and [0,5,7,9].
		    				int insertAtPosition = -1;
		    				for(int i=0;i<removeBGRangeValues.length;i++) {
		    					if(rangeValue > removeBGRangeValues[i]) {
		    						insertAtPosition = i;
		    					}
		    				}
		    				if(insertAtPosition != -1) {
		    					for(int i=1;i<=insertAtPosition;i++) {
		    						removeBGRangeValues[i-1] = removeBGRangeValues[i];
		    						removeBGs[i-1] = removeBGs[i];
		    					}
		    					removeBGRangeValues[insertAtPosition] = rangeValue;
		    					removeBGs[insertAtPosition] = bg;
		    				}
		    			} else {
		    				Log.w(TAG,"WARNING: reduceMemoryCacheByFour: Java3DCenter==null");
		    				// Groups without a Java3D center are removed after the loop but not
		    				// counted in the return value.
		    				invalidBGKeys.add(entry.getKey());
		    			}
		    		}
		    	}
	
		    	for(int i=0;i<removeBGs.length;i++) {
		    		SceneBranchGroup removeBG = removeBGs[i];
		    		if(removeBG != null) {
		    			String cacheKey = removeBG.getCacheKey();
			    		BranchGroup removedBG = memoryCache.remove(cacheKey);
			    		if(removedBG != null) {
			    			removed++;
			    			// User data is cleared only for groups actually found and removed.
			    			removeBG.setUserData(null);
			    		} else {
			    			Log.w(TAG,"WARNING: reduceMemoryCacheByFou: request not found in memoryCache: "+cacheKey);
			    		}
		    		}
		    	}
		    	if(invalidBGKeys.size()>0) {
		    		for(int i=0;i<invalidBGKeys.size();i++) {
		    			memoryCache.remove(invalidBGKeys.get(i));
		    		}
		    	}
		    } catch (Exception e) {
				e.printStackTrace();
		    }
	    }
	    
		return removed;
	}

    /**
     * Locks this, not lock; reduceMemoryCacheByFour takes lock itself. Each call removes at most
     * four scored groups.
     */
    public synchronized void checkCache() {
        
        // Needs navigator, Navigator.currentJ3DTransform and Navigator.navigation to be set.
        activityManager = (ActivityManager)navigator.getSystemService(Navigator.activityService);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        
        if (memoryCache.size() > maxCacheSize || mi.lowMemory) {

            Vector3d currentPosition = new Vector3d();
            Navigator.currentJ3DTransform.get(currentPosition);
            Vector3d currentViewingDirection = Navigator.navigation.getCRSViewingDirection();                            

            reduceMemoryCacheByFour(currentPosition,currentViewingDirection);
        }
    }
	
	public void clearCache() {
		clearAllBranchGroups();
	}
	
	public void clearStaticFields() {
		System.out.println("DataLoader.clearStaticFields");
	}
}
