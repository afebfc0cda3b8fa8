/*
 * Groups child tiles under a Tile: getParent returns the Tile given to setParent instead of the
 * scene-graph parent, and detach clears that link first. clear empties every child Tile, marks it
 * not live, then removes all children.
 */
package com.fenlatix;

import java.util.Enumeration;

import javax.media.ding3d.BranchGroup;
import javax.media.ding3d.Node;
import javax.media.ding3d.SceneGraphObject;

public class ChildrenBranchGroup extends BranchGroup {
	
	private Tile parent;

	public ChildrenBranchGroup() {
		super();
		// Don't forget to set setCapability(BranchGroup.ALLOW_DETACH);
		// after construction of ChildrenBranchGroup !!
	}
	
	@Override
	public Node getParent() {
		return parent;
	}
	
	public void setParent(Tile parent) {
		this.parent = parent;
	}
	
	public void detach() {
		parent = null;
		super.detach();
	}

	public void clear() {
		Enumeration<SceneGraphObject> en = getAllChildren();
		while(en.hasMoreElements()) {
			SceneGraphObject so = en.nextElement();
			// Non-Tile children are removed without being cleared.
			if(so instanceof Tile) {
				Tile tile = (Tile)so;
				tile.clear();
				tile.setXnaviLive(false);
			}
		}
		try{
		removeAllChildren();
		} catch (IndexOutOfBoundsException e) {
			// No children left to remove
		}
	}
	
}
