/*
 * Holds the state used to draw one object: its appearance, material, texture, shader program,
 * geometry, lighting values and a cull face setting. Each value sits behind a plain getter and
 * setter pair with no checks, so null is stored and returned as is, and fields can be set in any
 * order. The object setters keep the reference they are given rather than a copy.
 */
package javax.media.ding3d;

import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

public class RenderState {
    private Appearance      appearance;
    private Material        material;
    private Texture         texture;
    private ShaderProgram shaderProgram;
    /**
     * Starts at the origin. getLightVector returns this same instance, so changing the returned
     * point changes this state directly.
     */
    private Point3f lightVector = new Point3f();
    /**
     * Defaults to full white (1, 1, 1). Like the light vector, the getter returns the stored
     * object itself.
     */
    private Color3f ambientLightColor = new Color3f(1.0f,1.0f,1.0f);
    private float lightBrightness = 1.0f;

    //lighting maximums.
    private float diffuseLight = 0.0f;  //maximun brightness possible
    private float ambientLight = 0.0f;   //maximun brightness possible
    /**
     * Starts at -1 until setCullFace stores a value; any int is accepted without a range check.
     */
    private int cullFace = -1;
    private Geometry geometry;
    private int textureCoordinateBufferObject;
    private int vertexBufferObject;
    private int normalBufferObject;

    public Appearance getAppearance() {
        return appearance;
    }

    public void setAppearance(Appearance appearance) {
        this.appearance = appearance;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public Texture getTexture() {
        return texture;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public ShaderProgram getShaderProgram() {
        return shaderProgram;
    }

    public void setShaderProgram(ShaderProgram shaderProgram) {
        this.shaderProgram = shaderProgram;
    }

    public Point3f getLightVector() {
        return lightVector;
    }

    public void setLightVector(Point3f lightVector) {
        this.lightVector = lightVector;
    }

    public Color3f getAmbientLightColor() {
        return ambientLightColor;
    }

    public void setAmbientLightColor(Color3f ambientLightColor) {
        this.ambientLightColor = ambientLightColor;
    }

    public float getLightBrightness() {
        return lightBrightness;
    }

    public void setLightBrightness(float lightBrightness) {
        this.lightBrightness = lightBrightness;
    }

    public float getDiffuseLight() {
        return diffuseLight;
    }

    public void setDiffuseLight(float diffuseLight) {
        this.diffuseLight = diffuseLight;
    }

    public float getAmbientLight() {
        return ambientLight;
    }

    public void setAmbientLight(float ambientLight) {
        this.ambientLight = ambientLight;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public int getCullFace() {
        return cullFace;
    }

    public void setCullFace(int cullFace) {
        this.cullFace = cullFace;
    }
}
