/*
 * Keeps an ordered list of child nodes, and keeps each child's parent link and live state matching
 * this group as children are added, replaced and removed. Live-state changes and the GLES20 buffer
 * and object deletion calls are passed down to every child. Each change ends by asking
 * Navigator.renderer to refresh.
 */
package javax.media.ding3d;

import com.fenlatix.Navigator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class Group extends Node {
    
    
	/**
     * the children arraylist.
     */
    protected ArrayList<Node> children = new ArrayList<Node>(1);
    
    public void addChild(Node child) {
        // A child that already has a parent is rejected before anything changes, so each node
        // belongs to at most one group.
        if (child.getParent() != null) {
            throw new MultipleParentException();
        }

        // Only a mismatch is corrected, so a subtree that is already in the right state is not
        // walked again.
        if (child.isLive() != this.live) {
            if (this.live) {
                child.setLive();
            } else {
                child.clearLive();
            }
        }

        child.setParent(this);
        this.children.add(child);
        
        Navigator.renderer.refresh();
    }
    
    @Override
    protected void prepareGLES20Buffers() throws InterruptedException {
    	int n = children.size();
        // Children are visited from last to first, as in the other recursive methods here.
        for (int i = n-1; i >= 0; i--) {
            Node child = children.get(i);
            child.prepareGLES20Buffers();
        }
    }
    
    @Override
    protected void deleteGLES20Buffers() throws InterruptedException {
    	int n = children.size();
        for (int i = n-1; i >= 0; i--) {
        	Node child = children.get(i);
            child.deleteGLES20Buffers();
        }
    }
    
    
    
    @Override
    public void deleteObject() {
    	int n = children.size();
        for (int i = n-1; i >= 0; i--) {
        	Node child = children.get(i);
            child.deleteObject();
        }
		
	}
    
    @Override
    protected void setLive() {
        int n = this.children.size();

        // Children become live before this group's own flag is set, whereas clearLive clears its
        // own flag first.
        for (int i = n-1; i >= 0; i--) {
        	Node child = this.children.get(i);
            child.setLive();
        }

        this.live = true;
        
        Navigator.renderer.refresh();
    }

    @Override
    protected void clearLive() {
    	
        this.live = false;
        int n = this.children.size();
        for (int i = n-1; i >= 0; i--) {
        	Node child = this.children.get(i);
            child.clearLive();
        }
        
        Navigator.renderer.refresh();
    }
    
    
    // Get the child specified by index.
    public Node getChild(int index) {
        return this.children.get(index);
    }

    // Retrieves the number of children of this group.
    public int numChildren() {
    	
        return this.children.size();
    }

    // Remove all the children of this Group node.
    public void removeAllChildren() {
        // Walking down from the end keeps the remaining indices valid: with three children it
        // removes index 2, then 1, then 0, and each removeChild call also refreshes.
        for (int i = this.children.size()-1; i >= 0; i--) {
            this.removeChild(i);
        }
        
        Navigator.renderer.refresh();
    }

    public void removeChild(int index) {
        Node child = this.children.get(index);
        
        this.children.remove(index);
        
        child.clearLive();
        //remove parent
        child.setParent(null);
        
        //notify refresh
        Navigator.renderer.refresh();
    }

    // Removes the specific child node from this group.
    public void removeChild(Node child) {
        
    	// If child is not in the list, nothing is removed, yet the child is still cleared and
    	// detached below.
    	this.children.remove(child);
    	
        child.clearLive();
        child.setParent(null);
        
        //notify refresh
        Navigator.renderer.refresh();
    }

    // Replaces the child specified by index. 
    public void setChild(Node child, int index) {
        if (child.getParent() != null) {
            throw new MultipleParentException();
        }

        // This runs before set, so an out-of-range index throws only after the new child's live
        // state has already changed.
        if (live) {
            child.setLive();
        } else {
            child.clearLive();
        }

        Node oldChild = this.children.set(index, child);
        child.setParent(this);
        
        // The replaced child is detached as removeChild detaches it.
        oldChild.clearLive();
        oldChild.setParent(null);
        
        //notify refresh
        Navigator.renderer.refresh();
    }
    
    
    
    public Enumeration<SceneGraphObject> getAllChildren() {
        // The Vector is a snapshot, so later adds or removes do not change the returned
        // enumeration.
        Vector<SceneGraphObject> userChildren = new Vector<SceneGraphObject>(this.children.size());

        for (int i = 0; i < this.children.size(); i++) {
            SceneGraphObject sgo = this.children.get(i);
            userChildren.add(sgo);
        }

        return userChildren.elements();
    }
    
    /**
     * Detaches the child at the given index and removes it from this group.
     */
    void doRemoveChild(int index) {
    	
        Node child = this.children.get(index);

        // A null slot is tolerated: detaching is skipped, but the slot is still removed.
        if (child != null){
            child.setParent(null);
            child.clearLive();
        }
        
        this.children.remove(index);
        
        //notify refresh
        Navigator.renderer.refresh();
    }
    
    

}
