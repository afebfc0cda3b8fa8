package javax.media.ding3d;

/**
 * Link leaf node. Shared group references are not supported; the
 * shared group arguments are ignored.
 */
public class Link extends Leaf {
    
    
    public Link() {
    }

    public Link(SharedGroup sharedGroup) {
       
    }

    public void setSharedGroup( SharedGroup sharedGroup ) {
        
    }

    /**
     * Always returns null.
     */
    public SharedGroup getSharedGroup() {
        return null;
    }

	/**
	 * These hooks do nothing, since a Link holds no fields of its own.
	 */
	@Override
	protected void deleteGLES20Buffers() {
		
	}

	@Override
	protected void prepareGLES20Buffers() {
		
	}


	@Override
	public void deleteObject() {
		
	}

}
