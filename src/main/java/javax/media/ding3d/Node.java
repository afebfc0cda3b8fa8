package javax.media.ding3d;

/**
 * Base of scene-graph nodes: one parent link, a cached local-to-world transform, picking and
 * bounds state.
 */
public abstract class Node extends SceneGraphObject{

	protected Node parent;
	
	Bounds apiBounds;
	
	/**
     * Cached copy of the work Bounds.
     */
    Bounds localBounds;
    
    /**
     * Identifies whether this node is pickable.
     */
    private boolean pickable;
    
	/**
	 * Cached product of the transforms from the root down to this node; it is meaningful only
	 * while validLocalToVworld is true.
	 */
	private Transform3D localToVworld = new Transform3D();
	private boolean validLocalToVworld = false;
	
	
	boolean boundsAutoCompute = true;
    
    /**
     * Flag to indicate whether the cached bounds are valid
     */
    protected boolean validCachedBounds = false;
    
    TransformGroup staticTransform = null;
	
	
    /**
     * Returns the parent of this node.
     * @return the parent of the node
     */
    public Node getParent() {
        return parent;
    }

    /**
     * Sets the parent of this node
     * given a reference to a group node.
     * @param parent Reference to the group node
     */
    protected void setParent(Node parent) {
        this.parent = parent;
        
        // A new parent changes every transform above this node, so the cached transforms of this
        // node and of all its descendants are dropped.
        invalidateLocalToVworld();
    }
    
    /**
     * Invalidates the localToVworld of this node and all it
     * descendents.
     */
    protected void invalidateLocalToVworld() {
        validLocalToVworld = false;
        
		// Only a Group has children, so the recursion ends at nodes that are not groups.
		if (this instanceof Group) {
			Group group = (Group) this;
			
			if (group.children != null) {
				int numChildren = group.children.size();

				for (int i = 0; i < numChildren; i++) {
					Node child = group.children.get(i);
                    child.invalidateLocalToVworld();
                }
            }
        }
    }

    
    /**
     * Gets the picking flag of this node.
     * @return value of the picking flag
     */
    public boolean getPickable() {
        return pickable;
    }

    /**
     * Sets the picking flag of this node.
     */
    public void setPickable(boolean pickable) {
        this.pickable = pickable;
    }
    
    
    /**
     * Retrieves the local to V-World transform of this node
     * @param t Transform3D object that retrieves the local to V-World transform
     */
	public void getLocalToVworld(Transform3D t) {
		// On a miss the result is computed into t and then copied into the cache, so t and the
		// cache never share one object.
		if (validLocalToVworld) {
			t.set(this.localToVworld);

		} else {
			computeLocalToVworld(t);
			this.localToVworld.set(t);
			validLocalToVworld = true;
		}
	}	
    
	
	/**
     * Retrieves the local to V-World Transform3D for this Node
     *
	 * @return returns the local to v-world transform for this node
     */
    public Transform3D getLocalToVworld() {
		
		if (!validLocalToVworld) {
			computeLocalToVworld(this.localToVworld);
			validLocalToVworld = true;
		}

		// Returns the cached object itself; changing it changes the cache until the next
		// invalidation.
		return this.localToVworld;
	}
 
    
    
    /**
     * Used to compute the local to vworld transform for this node
     */
    private void computeLocalToVworld(Transform3D t) {

        // walking up the parent link
        // till the root of the branch graph
        if (this.parent != null) {
        	// Each ancestor fills its own cache on the way up. The root starts from the identity.
        	this.parent.getLocalToVworld(t);
        } else {
            // At the root of the branch graph
            t.setIdentity();
        }

        // remember to add the transform from the transform node itself
        if (this instanceof TransformGroup) {

        	TransformGroup transformGroup = (TransformGroup) this;
        	
            // This node's own transform is multiplied after its parent's, so a chain root→A→B
            // gives A·B.
            t.mul(transformGroup.transform);
        }
    }
	
	/**
     * Enable/Disable the automatic computation of this node's bounds
     * based on its children's bounds.
     * The initial setting of this flag is true (i.e., automatic
     * computation is enabled).
     *
     * @param autoCompute if set to true, automatic bounds computation
     *                    will be enabled, otherwise it will be disabled.
     */
    public void setBoundsAutoCompute(boolean autoCompute) {
        if (boundsAutoCompute != autoCompute) {
            // Auto-compute flag has changed. Dirty the bounds cache.
            this.boundsAutoCompute = autoCompute;
            dirtyBoundsCache();
        }
    }
    
    /**
     * Mark this node's cached bounds and the cached bounds of all the
     * ancestors of the node as "dirty".
     */
    void dirtyBoundsCache() {
        // Marks this node and every ancestor up to the root, stopping at the first node without a
        // parent.
        validCachedBounds = false;

        // Also dirty the cached bounds of this node's ancestors.
		if (parent != null) {
			parent.dirtyBoundsCache();
		}
    }
    
    /**
     * Transforms the given bounds so it is in local virtual world coordinates.
     * Default behavior is to return a copy of the parameter bounds.
     *
     * @param b bounds to convert
     * @return new bounds in local cordinate system
     */
    Bounds getLocalBounds(Bounds b) {
        // A clone, so the later transform by staticTransform does not alter the caller's bounds.
        return (Bounds) b.clone();
    }

    /** 
     * Specifies the bounding object for this Node.
     * <p>
     * When the node is live, the local bounds are only updated if
     * auto-bounds compute is turned off.
     * <p>
     *
     * @param bounds Object specifying the bounds of this Node
     * @see #setBoundsAutoCompute
     */
    public void setBounds(Bounds bounds) {

        // apiBounds always keeps the given reference, even when localBounds is left unchanged
        // below.
        apiBounds = bounds;

        // When not live, localBounds always follows the argument, transformed by staticTransform
        // if one is set. Null bounds make it empty.
        if (!isLive()) {
            if (bounds != null) {

                 localBounds = getLocalBounds( bounds );
                 if( staticTransform != null )
                   {
                     localBounds.transform( staticTransform.transform );
                   }
            } else {

                // not live and null bounds => empty
                if( localBounds != null )
                    localBounds.set(null);
                else
                    localBounds = new BoundingBox(null);
            }
        }
        // If we are live and Auto-compute is on then the user bounds are
        // left as they are.
        else if (!boundsAutoCompute) {

            // When live, localBounds changes only if auto-compute is off; otherwise this call
            // changes only apiBounds.
            if (bounds != null) {
                localBounds = getLocalBounds( bounds );
                if( staticTransform != null )
                  {
                    localBounds.transform( staticTransform.transform );
                  }
            } else {

                // live and null bounds => empty
                if( localBounds != null )
                    localBounds.set(null);
                else
                    localBounds = new BoundingBox(null);
            }
        }
    }
    
    
    
    
    
}
