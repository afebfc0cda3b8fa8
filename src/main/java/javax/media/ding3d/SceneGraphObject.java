package javax.media.ding3d;

/**
 * The <code>SceneGraphObject</code> class is the base class for all elements
 * of a Scene Graph.
 */
abstract public class SceneGraphObject  {

    // Arbitrary object the user can set.
    private Object userData = null;

    /**
     * Name and user data both start null, and their setters accept null without checks.
     */
    private String objectName = null;

    /**
     * A flag indicating whether this object is live or not.
     */
    protected boolean  live = false;

    /**
     * Retrieves the user data object associated with this SceneGraphObject.
     * @return The user data object associated with this SceneGraphObject.
     */
    public Object getUserData() {
    	return userData;
    }

    /**
     * Associates the specified object with this SceneGraphObject node.
     * @param userData The user data to be associated with the 
     * SceneGraphObject node.
     */
    public void setUserData(Object userData) {
    	this.userData = userData;
    }

    /**
     * Associates the specified string with this SceneGraphObject node.
     * @param name The String name to be associated with the node object.
     */
    public void setName(String name) {
    	objectName = name;
    }

    /**
     * Retrieves the String associated with this SceneGraphObject node.
     * @return The String name associated with the node object.
     */
    public String getName() {
    	return objectName;
    }

    /**
     * Returns whether this SceneGraphObject is live.
     */
    public final boolean isLive() {
    	// Final, so subclasses cannot override the query. They can still write the protected field
    	// directly.
    	return live;
    }

    /**
     * Indicates this SceneGraphObject has become live.  
     */
    protected void setLive() {
    	live = true;
    }

    /**
     * Indicates this SceneGraphObject has become non-live.  
     */
    protected void clearLive() {
    	live = false;
    }
    /**
     * The buffer hooks declare InterruptedException because implementations may wait on the
     * renderer. deleteObject throws nothing checked.
     */
    protected abstract void deleteGLES20Buffers() throws InterruptedException;
    protected abstract void prepareGLES20Buffers() throws InterruptedException;
    protected abstract void deleteObject();
}
