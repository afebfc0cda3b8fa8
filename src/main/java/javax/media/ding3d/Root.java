package javax.media.ding3d;

/**
 * The root group of a scene graph.
 */
public class Root extends Group {

    /**
     * Constructs a <code>Root</code> that is live from the start.
     */
    public Root() {
    	// Set here, so isLive() returns true immediately after construction.
    	setLive();
    }
}
