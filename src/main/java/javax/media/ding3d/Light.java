package javax.media.ding3d;

import javax.vecmath.Color3f;

public abstract class Light extends Leaf {
    
    /**
     * Starts white. The constructor and setColor copy components into this object instead of
     * keeping the caller's Color3f.
     */
    protected Color3f color = new Color3f(1.0f, 1.0f, 1.0f);
    
    
     public Light () {
    }

    
     public Light (Color3f color) {
        this.color.set(color);
    }
    
    
    /**
     * Sets this Light's RGB color.
     * @param color Light's RGB color
     */
    public void setColor(Color3f color) {
        this.color.set(color);
    }
    
    /**
     * Gets this Light's RGB color.
     * @param color retrieves this light's RGB color
     */
    public void getColor(Color3f color) {
        // Writes into the caller's object instead of returning a new one.
        color.set(this.color);
    }
}
