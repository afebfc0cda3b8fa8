package javax.media.ding3d;

/**
 * Base of the bounding volumes.
 */
public abstract class Bounds implements Cloneable {

	/**
	 * Deep copy.
	 */
	@Override
	public abstract Object clone();

	public abstract void transform(Transform3D t);

	/**
	 * Copies b into this bounds; null makes it empty.
	 */
	public abstract void set(Bounds b);
}
