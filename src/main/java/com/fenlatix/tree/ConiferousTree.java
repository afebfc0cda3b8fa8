/*
 * Supplies the shared rendering data for one kind of tree, plus each instance's placement. A
 * static initializer runs once when the class loads. It builds one appearance (shader chosen by
 * Renderer.vegetationRenderMode, plus material, texture and back-face culling), two geometries and
 * their LOD switch distances. Every instance hands out those same static objects. Each instance
 * keeps only its own size and the translation taken from the transform it is given.
 */
package com.fenlatix.tree;

import com.fenlatix.Navigator;
import com.fenlatix.R;
import com.fenlatix.Renderer;

import javax.media.ding3d.Appearance;
import javax.media.ding3d.GouraudShaderAppearance;
import javax.media.ding3d.Material;
import javax.media.ding3d.POIShaderAppearance;
import javax.media.ding3d.PhongShaderAppearance;
import javax.media.ding3d.PolygonAttributes;
import javax.media.ding3d.Texture2D;
import javax.media.ding3d.Transform3D;
import javax.media.ding3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class ConiferousTree extends Tree {
    private static Appearance treeAppearance = null;
    private static TriangleArray[] staticGeometries;
    private static float[] lodRanges;
    
    float size;    
    Point3d position = new Point3d();
    
    static {
        try {
            // Renderer.vegetationRenderMode must match one of these three modes; otherwise
            // treeAppearance stays null, and the first setter below throws and ends the process
            // through the catch.
            if(Renderer.vegetationRenderMode == Renderer.RENDERMODE_GROURAUD)
                treeAppearance = new GouraudShaderAppearance(null);
            else if(Renderer.vegetationRenderMode == Renderer.RENDERMODE_PHONG)
                treeAppearance = new PhongShaderAppearance(null);
            else if(Renderer.vegetationRenderMode == Renderer.RENDERMODE_POI)
                treeAppearance = new POIShaderAppearance(null);

            Material treeMaterial = new Material();
            treeMaterial.setDiffuseColor(new Color3f(0.3f, 0.5f, 0.1f));
            treeMaterial.setLightingEnable(true);
            treeMaterial.setShininess(0f);
            treeMaterial.setSpecularColor(new Color3f(1f, 1f, 1f));
            treeMaterial.setEmissiveColor(new Color3f(0f, 0f, 0f));
            treeAppearance.setMaterial(treeMaterial);
            
            // The bitmap is loaded before its GL buffers are prepared; an interrupted preparation
            // is only printed, and the texture is still attached.
            Texture2D treeTexture = new Texture2D(R.raw.tree3);
            treeTexture.loadBitmap();
            try {
            	treeTexture.prepareGLES20Buffers();
            } catch(InterruptedException e) {
            	e.printStackTrace();
            }
            treeAppearance.setTexture(treeTexture);
            PolygonAttributes polygonAttributes = new PolygonAttributes();
            polygonAttributes.setCullFace(PolygonAttributes.CULL_BACK);
            treeAppearance.setPolygonAttributes(polygonAttributes);
            
            staticGeometries = new TriangleArray[2];
            staticGeometries[0] = new ConiferousTreeGeometry(1);
            staticGeometries[1] = new ConiferousTreeGeometry_50perc(1);

            // LOD switch distances scale inversely with the vertex count of each geometry
            lodRanges = new float[staticGeometries.length];
            // Navigator.impl is dereferenced here, so it must be set before this class is first
            // used; a null ends the process through the catch below.
            float targetLodComplexity = Tree.targetLodComplexity * Navigator.impl.getLodScale() * Navigator.objectsLodScale;
            for(int i = 0; i < staticGeometries.length; i++) {
                // Example: with a product of 60000 and geometries of 600 and 300 vertices, the
                // ranges are 100 and 200, so the lighter geometry gets the larger distance.
                lodRanges[i] = targetLodComplexity / staticGeometries[i].getVertexCount();
            }
        } catch(Exception e) {
            // Any failure while building the shared data stops the process instead of leaving
            // later instances with null appearance, geometries or ranges.
            e.printStackTrace();
            System.out.println(e);
            System.exit(1);
        }
    }
    
    public ConiferousTree() {
        super();
        init();
    }

    private void init() {
    }

    @Override
    public void setTransform(Transform3D transform) {
            super.setTransform(transform);
            // Only the translation part of the transform is kept; rotation and scale do not reach
            // position.
            Vector3d trans = new Vector3d();
            transform.get(trans);
            position.set(trans);
    }
    
    @Override
    public Point3d getPosition() {
        // Returns the live field, so the caller sees later setTransform updates, and any change
        // the caller makes moves this tree.
        return position;
    }
    
    @Override
    public float getSize() {
        return size;
    }
    
    @Override
    public void setSize(float size) {
        this.size = size;
    }

	@Override
	protected void prepareGLES20Buffers() throws InterruptedException {
		// Only logs; the shared texture and geometries prepare their own buffers when they are
		// built in the static block.
		System.out.println("ConiferousTree.prepareGLES20Buffers");
	}
	
	@Override
	protected void deleteGLES20Buffers() throws InterruptedException {
		System.out.println("ConiferousTree.deleteGLES20Buffers");
	}

    @Override
    public void deleteObject() {
    }
    
    @Override
    public float getHeight() {
        // Reads the static value stored by ConiferousTreeGeometry's constructor, not a
        // per-instance measure, so it ignores this tree's size.
        return ConiferousTreeGeometry.height;
    }

    @Override
    public float getDiameter() {
        return ConiferousTreeGeometry.diameter;
    }

    @Override
    public float[] getLodRanges() {
    	// The same static array is returned to every instance, so writing into it changes the
    	// ranges for all coniferous trees.
    	return lodRanges;
    }

    @Override
    public TriangleArray[] getStaticGeometries() {
        return staticGeometries;
    }

	@Override
	public Appearance getTreeAppearance() {
	    return treeAppearance;
	}
}
