package javax.media.ding3d;

/**
 * A <code>SharedGroup</code> node is a <i>subtree</i> root in the
 * scene graph that can be referenced by one or more <code>Link</code>
 * nodes.
 */

public class SharedGroup extends Group {

    /**
     * Get a list of the <code>links</code> that reference this group.
     * Links are not tracked, so this always returns null.
     * @return null
     */
	public Link[] getLinks() {
		// Always null, never an empty array, so callers must null-check before iterating.
		return null;
	}
}
