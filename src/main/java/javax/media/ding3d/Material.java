package javax.media.ding3d;

import javax.vecmath.Color3f;

/**
 * Material node component holding the ambient, emissive, diffuse and
 * specular colors, the shininess and the lighting enable flag.
 *
 * @see Appearance
 */

public class Material extends NodeComponent{ 
	
	  /**
     * 
     * When set, this allows dynamically setting lighting on and off.
     * @see #setLightingEnable
     * @see #getLightingEnable
     */
    private boolean lightingEnable = true;
    
	/**
     * Specifies the material ambient color.
     * @see #setAmbientColor
     */
    private float[] ambientColorData = {0,0,0,1};
    /**
     * Specifies the emissive color.
     * @see #setEmissiveColor
     */
    private float[] emissiveColorData = {0,0,0,1};
    /**
     * Specifies the diffusive color.
     * @see #setDiffuseColor
     */
    private float[] diffuseColorData = {0,0,0,1};
    /**
     * The Specular Color.
     * @see #setSpecularColor
     */
    private float[] specularColorData = {0, 0, 0, 1};
    /**
     * The Shininess value.
     * @see #getShininess
     * @see #setShininess
     */
    private float shininess;
    
    /**
     * Constructor constructs a Material node component with
     * default values for its attributes.
     */
    public Material() {
        
    }

    /**
     * Constructor constructs a Material node component with 
     * the specified color values.
     * @param ambientColor the material's ambient RGB (red, green, blue) color
     * @param emissiveColor the material's emissive RGB (red, green, blue) color
     * @param diffuseColor the material's diffuse RGB (red, green, blue) color
     * @param specularColor the material's specular RGB (red, green, blue) color
     * @param shininess the material's Phong specular exponent
     */
    public Material(Color3f ambientColor,
                    Color3f emissiveColor,
                    Color3f diffuseColor,
                    Color3f specularColor,
                    float shininess) {
        // Each setter copies the components, so later changes to the passed Color3f objects do not
        // affect this material.
        setAmbientColor(ambientColor);
        setEmissiveColor(emissiveColor);
        setDiffuseColor(diffuseColor);
        setSpecularColor(specularColor);
        this.shininess = shininess;
    }
    
    /**
     * Sets the material ambient color.
     * @param color  the material's ambient RGB (red, green, blue) color
     */
    public void setAmbientColor(Color3f color) {
        // A null color throws NullPointerException here, before anything is stored.
        this.ambientColorData[0] = color.x;
        this.ambientColorData[1] = color.y;
        this.ambientColorData[2] = color.z;
        // The Color3f form always resets alpha to 1.
        this.ambientColorData[3] = 1.0f;
    }
    
    /**
    * Sets the material ambient RGB (red, green, blue) color of a material
    * from the specified float parameters. The alpha value is set to the
    * default value of 1.0.
    * @param r - the red component in the range (0.0 - 1.0)
    * @param g - the green component in the range (0.0 - 1.0)
    * @param b - the blue component in the range (0.0 - 1.0)
    */
    
    public void setAmbientColor(float r, float g, float b) {
        // The float setters store values as given, with no clamping to the 0 to 1 range.
        this.ambientColorData[0] = r;
        this.ambientColorData[1] = g;
        this.ambientColorData[2] = b;
        this.ambientColorData[3] = 1.0f;
    }    
    
    /**
     * Retrieves the material's ambient RGB (red, green, blue) color
     * @param color the Color3f object which receives the material ambient color
     */
    public void getAmbientColor(Color3f color) {
        // Only RGB is copied out; the stored alpha is not reported through Color3f.
        color.x = this.ambientColorData[0];
        color.y = this.ambientColorData[1];
        color.z = this.ambientColorData[2];
    }
    
    /**
     * Sets the material's emissive color.
     * @param color the Color3f containing the material's
     * emissive RGB (red, green, blue) color
     */
    public void setEmissiveColor(Color3f color) {
        // Alpha is reset to 1 here, replacing any alpha from the four-argument setter.
        this.emissiveColorData[0] = color.x;
        this.emissiveColorData[1] = color.y;
        this.emissiveColorData[2] = color.z;
        this.emissiveColorData[3] = 1.0f;
    } 
    
    /**
    * Sets the material emissive RGB (red, green, blue) color of a material
    * from the specified float parameters. The alpha value is set to the
    * default value of 1.0.
    * @param r - the red component in the range (0.0 - 1.0)
    * @param g - the green component in the range (0.0 - 1.0)
    * @param b - the blue component in the range (0.0 - 1.0)
    */
    
    public void setEmissiveColor(float r, float g, float b) {
        this.emissiveColorData[0] = r;
        this.emissiveColorData[1] = g;
        this.emissiveColorData[2] = b;
        this.emissiveColorData[3] = 1.0f;
    }
    
    /**
    * Sets the material emissive RGBA (red, green, blue, alpha) color of a material
    * from the specified float parameters.
    * @param r - the red component in the range (0.0 - 1.0)
    * @param g - the green component in the range (0.0 - 1.0)
    * @param b - the blue component in the range (0.0 - 1.0)
    * @param a - the alpha compoenent in the range (0.0 = transparent to 1.0 = opaque)
    */
    
    public void setEmissiveColor(float r, float g, float b, float a) {
        // This is the only way to store a non-opaque emissive alpha; the three-component setters
        // put it back to 1.
        this.emissiveColorData[0] = r;
        this.emissiveColorData[1] = g;
        this.emissiveColorData[2] = b;
        this.emissiveColorData[3] = a;
    }
    
    
    /**
     * Retrieves the material's emissive color.
     * @param color the Color3f object which receives this
     * material's emissive color
     */
    public void getEmissiveColor(Color3f color) {
        // Only RGB is copied out; use getEmissiveColorData for alpha.
        color.x = this.emissiveColorData[0];
        color.y = this.emissiveColorData[1];
        color.z = this.emissiveColorData[2];
    }
    
    /**
     * Returns the stored four-element RGBA array itself, not a copy, so writing into it changes
     * this material.
     */
    public float[] getEmissiveColorData(){
    	return emissiveColorData;
    }
    
    
    /**
     * Sets the material diffuse color.
     * @param color the Color3f for setting the 
     * diffuse reflectance RGB (red, green, blue) color
     */
    public void setDiffuseColor(Color3f color) {
        // Alpha is reset to 1 here, replacing any alpha from the four-argument setter.
        this.diffuseColorData[0] = color.x;
        this.diffuseColorData[1] = color.y;
        this.diffuseColorData[2] = color.z;
        this.diffuseColorData[3] = 1.0f;
    }
    
    /**
    * Sets the material diffuse RGB (red, green, blue) color of a material
    * from the specified float parameters. The alpha value is set to the
    * default value of 1.0.
    * @param r - the red component in the range (0.0 - 1.0)
    * @param g - the green component in the range (0.0 - 1.0)
    * @param b - the blue component in the range (0.0 - 1.0)
    */
    
    public void setDiffuseColor(float r, float g, float b) {
        this.diffuseColorData[0] = r;
        this.diffuseColorData[1] = g;
        this.diffuseColorData[2] = b;
        this.diffuseColorData[3] = 1.0f;
    }
    
    /**
    * Sets the material diffuse RGBA (red, green, blue, alpha) color of a material
    * from the specified float parameters.
    * @param r - the red component in the range (0.0 - 1.0)
    * @param g - the green component in the range (0.0 - 1.0)
    * @param b - the blue component in the range (0.0 - 1.0)
    * @param a - the alpha component in the range (0.0 = transparent to 1.0 = opaque)
    */
    
    public void setDiffuseColor(float r, float g, float b, float a) {
        // This is the only way to store a non-opaque diffuse alpha; the three-component setters
        // put it back to 1.
        this.diffuseColorData[0] = r;
        this.diffuseColorData[1] = g;
        this.diffuseColorData[2] = b;
        this.diffuseColorData[3] = a;
    }
    
    /**
     * retrieves the material's diffuse color.
     * @param color the Color3f object which receives this
     * material's diffuse color
     */
    public void getDiffuseColor(Color3f color) {
        color.x = this.diffuseColorData[0];
        color.y = this.diffuseColorData[1];
        color.z = this.diffuseColorData[2];
    }
    
    /**
     * Returns the stored four-element RGBA array itself, not a copy, so writing into it changes
     * this material.
     */
    public float[] getDiffuseColorData(){
    	return diffuseColorData;
    }
    
    
    
    /**
     * sets the material's specular color.
     * @param color the Color3f containing the 
     * specular (highlight) RGB (red, green, blue) color
     */
    public void setSpecularColor(Color3f color) {
        // Specular has no four-argument setter, so its alpha always stays 1.
        this.specularColorData[0] = color.x;
        this.specularColorData[1] = color.y;
        this.specularColorData[2] = color.z;
        this.specularColorData[3] = 1.0f;
    }
    
    /**
    * sets the material specular RGB (red, green, blue) color of a material
    * from the specified float parameters.
    * @param r - the red component in the range (0.0 - 1.0)
    * @param g - the green component in the range (0.0 - 1.0)
    * @param b - the blue component in the range (0.0 - 1.0)
    */
    
    public void setSpecularColor(float r, float g, float b) {
        this.specularColorData[0] = r;
        this.specularColorData[1] = g;
        this.specularColorData[2] = b;
        this.specularColorData[3] = 1.0f;
    }
    
    /**
     * retrieves the material's specular color.
     * @param color the Color3f object which receives
     * the material's specular color
     */
    public void getSpecularColor(Color3f color) {
        color.x = this.specularColorData[0];
        color.y = this.specularColorData[1];
        color.z = this.specularColorData[2];
    }
    
    /**
     * sets the material's shininess (Phong exponent).
     * @param shininess the material's specular (highlight) exponent
     */
    public void setShininess(float shininess) {
        // Stored as given, with no range check. It stays 0 when the no-argument constructor is
        // used.
        this.shininess = shininess;
    }
    
    
    /**
     * retrieves the material's shininess (Phong exponent).
     * @return shininess the material's specular (highlight) exponent
     */
    public float getShininess() {
        return this.shininess;
    }

	/**
	 * A Material holds only arrays in memory, so these GL hooks do nothing.
	 */
	@Override
	protected void deleteGLES20Buffers() {
	}

	@Override
	protected void prepareGLES20Buffers() {
	}

	@Override
	protected void deleteObject() {
	}

	/**
	 * Defaults to true.
	 */
	public void setLightingEnable(boolean state) {
		this.lightingEnable = state;
	}

	public boolean getLightingEnable() {
		return this.lightingEnable;
	}

}
