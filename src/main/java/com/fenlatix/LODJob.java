/*
 * Holds one level-of-detail request: a tile, a mode (MODE_INCREASE or MODE_DECREASE) and a status
 * from the STATUS_ constants, plus children and scene branch groups attached later. Each accessor
 * locks the job, so threads see current values, but no pair of calls is atomic.
 */
package com.fenlatix;

import javax.media.ding3d.BranchGroup;

public class LODJob {
	
	/**
	 * Plain int codes; setStatus takes any int and enforces no order between them.
	 */
	public static final int STATUS_WAITING = 0;
	public static final int STATUS_DOWNLOADING_DATA = 1;
	public static final int STATUS_FINISHED_DOWNLOADING_DATA = 2;
	public static final int STATUS_DEAD = 3;
	
	public static final int MODE_DECREASE = 0;
	public static final int MODE_INCREASE = 1;

	private int status;
	private int mode;
	private Tile tile;
	private BranchGroup childrenBranchGroup;
	private BranchGroup sceneBranchGroup;
	
	public int getStatus() {
		synchronized(this) {
			return status;	
		}
	}
	public void setStatus(int status) {
		synchronized(this) {
			this.status = status;
		}
	}
	public LODJob(Tile tile, int mode) {
		this.tile = tile;
		this.mode = mode;
		// Every job starts waiting, with both branch groups null until their setters run.
		status = STATUS_WAITING;
	}
	public int getMode() {
		synchronized(this) {
			return mode;
		}
	}
	public void setMode(int mode) {
		synchronized(this) {
			this.mode = mode;
		}
	}
	public Tile getTile() {
		synchronized(this) {
			return tile;
		}
	}
	public void setTile(Tile tile) {
		synchronized(this) {
			this.tile = tile;
		}
	}
	public BranchGroup getChildrenBranchGroup() {
		synchronized(this) {
			return childrenBranchGroup;
		}
	}
	public void setChildrenBranchGroup(BranchGroup childrenBranchGroup) {
		synchronized(this) {
			this.childrenBranchGroup = childrenBranchGroup;
		}
	}
	public BranchGroup getSceneBranchGroup() {
		synchronized(this) {
			return sceneBranchGroup;
		}
	}
	public void setSceneBranchGroup(BranchGroup sceneBranchGroup) {
		synchronized(this) {
			this.sceneBranchGroup = sceneBranchGroup;
		}
	}

}
