package javax.media.ding3d;

/**
 * <code>Texture</code> is the base class for textures that get a GL texture
 * ID, so they can be used like a ShaderProgram.
 */
public abstract class Texture extends NodeComponent {
	private static String TAG = "Texture";
    /**
     * Constructs a Texture object with the current default
     * parameter values 
     */
    public Texture () {
    	
    }
    
    /**
     * Redeclared abstract so every concrete texture must supply its own GL release and deletion.
     */
    @Override
	protected abstract void deleteGLES20Buffers() throws InterruptedException;
    
    protected abstract void deleteObject();
}
