package javax.media.ding3d;

/**
 * Group whose transform applies to all its descendants.
 */
public class TransformGroup extends Group {

	Transform3D transform = new Transform3D();

	public TransformGroup() {
	}

	/**
	 * Copies t and drops the cached local-to-world transforms of this subtree. It does not ask
	 * the renderer for a frame.
	 */
	public void setTransform(Transform3D t) {
		transform.set(t);
		invalidateLocalToVworld();
	}

	public void getTransform(Transform3D t) {
		t.set(transform);
	}
}
