package javax.media.ding3d;

/**
 * Thrown when a node that already has a parent is added to a Group.
 * A Node may have only one parent.
 */
public class MultipleParentException extends RuntimeException {
	/**
	 * Unchecked, so callers of addChild and setChild need not declare it.
	 */
	private static final long serialVersionUID = 1L;
    
}
