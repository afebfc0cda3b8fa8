package javax.media.ding3d;

/**
 * <code>Shape3D</code> is a leaf node that combines the
 * <code>Geometry</code> and <code>Appearance</code> components.
 * The {@link #setAppearance(Appearance) setAppearance} 
 * and {@link #setGeometry(Geometry) setGeometry} methods allow access 
 * to the appearance and geometry components, respectively.
 */
public class Shape3D extends Leaf {

	/**
	 * Either component may be null. Every lifecycle method checks each one before delegating to
	 * it.
	 */
	private Appearance appearance = null;

    private Geometry geometry = null;
    /**
     * Constructs a <code>Shape3D</code> node with current default
     * parameter values.
     *
     */
    public Shape3D() {

    }

    /**
     * Constructs a <code>Shape3D</code> node with the specified geometry
     * and no appearance.
     *
     * @param geometry defines the geometry of this shape
     */
    public Shape3D(Geometry geometry) {
        setGeometry(geometry);
    }

    /**
     * Constructs a <code>Shape3D</code> object with the specified
     * geometry and appearance components.
     * @param geometry the <code>Geometry</code> object
     * @param appearance the <code>Appearance</code> object
     */
    public Shape3D(Geometry geometry, Appearance appearance) {
    	setGeometry(geometry);
        setAppearance(appearance);
    }

    /**
     * Geometry is prepared before appearance. An InterruptedException from the geometry skips the
     * appearance entirely.
     */
    @Override
    protected void prepareGLES20Buffers() throws InterruptedException {
        if(geometry!=null)
            geometry.prepareGLES20Buffers();
        if(appearance!=null)
            appearance.prepareGLES20Buffers();
    }

    /**
     * Same order as preparation. An interruption during geometry leaves the appearance buffers
     * untouched.
     */
    @Override
    protected void deleteGLES20Buffers() throws InterruptedException {
    	if(geometry!=null)
    		geometry.deleteGLES20Buffers();
    	if(appearance!=null)
    		appearance.deleteGLES20Buffers();
    }

    /**
     * Releases both components but keeps the references, so a second call repeats the release on
     * the same objects.
     */
    public void deleteObject() {
    	if(geometry!=null)
    		geometry.deleteObject();
    	if(appearance!=null)
    		appearance.deleteObject();
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

	public Appearance getAppearance() {
		return appearance;
	}

	public void setAppearance(Appearance appearance) {
		this.appearance = appearance;
	}
}
