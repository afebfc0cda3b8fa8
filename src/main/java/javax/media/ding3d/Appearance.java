package javax.media.ding3d;

import android.content.Context;

/**
 * Holds optional rendering components by reference; setters store the given object as is, and any
 * of them may be null.
 */
public abstract class Appearance extends NodeComponent {

	private static String TAG = "Appearance";

	/**
	 * Private, so subclasses must go through the Context constructor.
	 */
	private Appearance() {
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *           Application context
	 */
	protected Appearance(Context context) {
	}

	/**
	 * Construct ShaderProgram
	 * 
	 * @param context
	 *           Application context
	 */
	protected abstract void initShaderProgram(Context context);

	/**
	 * Gets the shader program for this appearance object.
	 */
	public abstract ShaderProgram getShaderProgram();

	/**
	 * Only the texture has GL buffers to prepare here; the other components are not touched, and
	 * nothing happens when no texture is set.
	 */
	@Override
	protected void prepareGLES20Buffers() throws InterruptedException {
		if (texture != null) {
			texture.prepareGLES20Buffers();
		}
	}

	/**
	 * Acts on whatever texture is current at call time, so replacing the texture after preparing
	 * leaves the earlier texture's buffers to be deleted elsewhere.
	 */
	@Override
	protected void deleteGLES20Buffers() throws InterruptedException {
		if (texture != null) {
			texture.deleteGLES20Buffers();
		}
	}

	/**
	 * Forwards to the texture only; with no texture set there is nothing to delete.
	 */
	@Override
	protected void deleteObject() {
		if (texture != null) {
			texture.deleteObject();
		}
	}

	/* Attributes */
	private Material material;

	private ColoringAttributes coloringAttributes;

	private TransparencyAttributes transparencyAttributes;

	private RenderingAttributes renderingAttributes;

	private PolygonAttributes polygonAttributes;

	private LineAttributes lineAttributes;

	private PointAttributes pointAttributes;

	private Texture texture;

	private TextureAttributes textureAttributes;

	private TexCoordGeneration texCoordGeneration;

	private TextureUnitState stateArray[];

	/**
	 * Retrieves the material component of this appearance object.
	 */
	public Material getMaterial() {
		return material;
	}

	/**
	 * Sets the material component of this appearance object to the specified
	 * material
	 */
	public void setMaterial(Material material) {
		this.material = material;
	}

	/**
	 * Retrieves the coloring attributes component of this appearance object.
	 */
	public ColoringAttributes getColoringAttributes() {
		return coloringAttributes;
	}

	/**
	 * Sets the coloring attributes component of this appearance object to the
	 * specified coloringAttributes
	 */
	public void setColoringAttributes(ColoringAttributes coloringAttributes) {
		this.coloringAttributes = coloringAttributes;
	}

	/**
	 * Retrieves the transparency attributes component of this appearance object.
	 */
	public TransparencyAttributes getTransparencyAttributes() {
		return transparencyAttributes;
	}

	/**
	 * Sets the transparency attributes component of this appearance object to the
	 * specified transparencyAttributes
	 */
	public void setTransparencyAttributes(TransparencyAttributes transparencyAttributes) {
		this.transparencyAttributes = transparencyAttributes;
	}

	/**
	 * Retrieves the rendering attributes component of this appearance object.
	 */
	public RenderingAttributes getRenderingAttributes() {
		return renderingAttributes;
	}

	/**
	 * Sets the rendering attributes component of this appearance to the specified
	 * renderingAttributes
	 */
	public void setRenderingAttributes(RenderingAttributes renderingAttributes) {
		this.renderingAttributes = renderingAttributes;
	}

	/**
	 * Retrieves the polygon attributes component of this appearance object.
	 */
	public PolygonAttributes getPolygonAttributes() {
		return polygonAttributes;
	}

	/**
	 * Sets the polygon attributes component of this appearance object to the
	 * specified polygonAttributes
	 */
	public void setPolygonAttributes(PolygonAttributes polygonAttributes) {
		this.polygonAttributes = polygonAttributes;
	}

	/**
	 * Retrieves the line attributes component of this appearance object.
	 */
	public LineAttributes getLineAttributes() {
		return lineAttributes;
	}

	/**
	 * Sets the line attributes component of this appearance object to the
	 * specified lineAttributes
	 */
	public void setLineAttributes(LineAttributes lineAttributes) {
		this.lineAttributes = lineAttributes;
	}

	/**
	 * Retrieves the point attributes component of this appearance object.
	 */
	public PointAttributes getPointAttributes() {
		return pointAttributes;
	}

	/**
	 * Sets the point attributes component of this appearance object to the
	 * specified pointAttributes
	 */
	public void setPointAttributes(PointAttributes pointAttributes) {
		this.pointAttributes = pointAttributes;
	}

	/**
	 * Retrieves the texture component of this appearance object.
	 */
	public Texture getTexture() {
		return texture;
	}

	/**
	 * Sets the texture component of this appearance object to the specified texture
	 */
	public void setTexture(Texture texture) {
		// Stores the reference only; GL buffers for it are made only when prepareGLES20Buffers
		// runs.
		this.texture = texture;
	}

	public TextureAttributes getTextureAttributes() {
		return textureAttributes;
	}

	public void setTextureAttributes(TextureAttributes textureAttributes) {
		this.textureAttributes = textureAttributes;
	}

	/**
	 * Retrieves this appearance's texture coordinate generation object.
	 */
	public TexCoordGeneration getTexCoordGeneration() {
		return texCoordGeneration;
	}

	/**
	 * Sets this appearance's texture coordinate generation object to the specified
	 * texGen
	 */
	public void setTexCoordGeneration(TexCoordGeneration texCoordGeneration) {
		this.texCoordGeneration = texCoordGeneration;
	}

	public void setTextureUnitState(int index, TextureUnitState state) {
	}

	/**
	 * Returns the internal array itself, so changes by the caller show up in this appearance.
	 */
	public TextureUnitState[] getTextureUnitState() {
		return stateArray;
	}

	/**
	 * Gets texture unit state
	 */
	public TextureUnitState getTextureUnitState(int index) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0 to length minus 1, and
		// NullPointerException while stateArray is unset.
		return stateArray[index];
	}

	/**
	 * Gets the number of texture unit state objects is this appearance.
	 */
	public int getTextureUnitCount() {
		// Throws NullPointerException while stateArray is unset.
		return stateArray.length;
	}

}
