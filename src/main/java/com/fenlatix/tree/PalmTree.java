/*
 * Builds one shared shaded, textured appearance and four palm geometries of falling detail when
 * the class loads, plus a distance for each, and gives them to every instance through the getters
 * that Tree declares. Instances carry only a size and a position that setTransform copies from
 * each new transform's translation. Loading the class reads the renderer's vegetation mode and the
 * navigator's lod scale, so both must be set before any PalmTree is first touched.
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

@SuppressWarnings("serial")
public class PalmTree extends Tree {

	/**
	 * Held statically, so every palm shares one appearance; the getters return these same objects,
	 * so changing one changes it for all palms.
	 */
	private static Appearance treeAppearance=null;
	private static TriangleArray[] staticGeometries;
	private static float[] lodRanges;
	float size;
	Point3d position=new Point3d();

  @Override
  public float getHeight() {
        // Height and diameter come from static values on the full-detail geometry class, so they
        // are the same for every instance whatever size it is given.
        return PalmTreeGeometry.height;
    }
  
    @Override
    public float getDiameter() {
        return PalmTreeGeometry.diameter;
    }  
	  
	@Override
	public float[] getLodRanges() {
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
	
	static {
		try {
			// One of the three shader appearances is picked by the global vegetation mode; if none
			// matches, treeAppearance stays null and setMaterial below throws into the outer
			// catch.
			if(Renderer.vegetationRenderMode==Renderer.RENDERMODE_GROURAUD) {
				treeAppearance=new GouraudShaderAppearance(null);
			} else if(Renderer.vegetationRenderMode==Renderer.RENDERMODE_PHONG) {
                treeAppearance=new PhongShaderAppearance(null);
            } else if(Renderer.vegetationRenderMode==Renderer.RENDERMODE_POI) {
				treeAppearance=new POIShaderAppearance(null);
			}

			Material treeMaterial=new Material();
			treeMaterial.setDiffuseColor(new Color3f(0.3f,0.5f,0.1f));
			treeMaterial.setLightingEnable(true);
			treeMaterial.setShininess(0.0f);
			treeMaterial.setSpecularColor(new Color3f(1.0f,1.0f,1.0f));
			treeMaterial.setEmissiveColor(new Color3f(0.0f,0.0f,0.0f));
			treeAppearance.setMaterial(treeMaterial);

			Texture2D treeTexture=new Texture2D(R.raw.palmtex2);
			treeTexture.loadBitmap();
			// An interrupt while uploading the texture is only printed, so the appearance still
			// receives the texture and loading goes on.
			try {
				treeTexture.prepareGLES20Buffers();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			treeAppearance.setTexture(treeTexture);
	
			PolygonAttributes polygonAttributes=new PolygonAttributes();
			// Culling is off so both faces of each triangle are drawn and thin fronds stay visible
			// from either side.
			polygonAttributes.setCullFace(PolygonAttributes.CULL_NONE);
			treeAppearance.setPolygonAttributes(polygonAttributes);

            // Index 0 is full detail and each later entry holds less, and lodRanges follows the
            // same order.
            staticGeometries=new TriangleArray[4];
            staticGeometries[0]=new PalmTreeGeometry();
            staticGeometries[1]=new PalmTreeGeometry_50perc();
            staticGeometries[2]=new PalmTreeGeometry_25perc();
            staticGeometries[3]=new PalmTreeGeometry_12perc();
			
			lodRanges=new float[staticGeometries.length];
			// lod range shrinks in inverse proportion to the geometry's vertex count
			float targetLodComplexity=Tree.targetLodComplexity*Navigator.impl.getLodScale()*Navigator.objectsLodScale;
			for(int i=0;i<staticGeometries.length;i++) {
				// With both scales at 1, a geometry of 900 vertices gets 4500/900 = 5 and one of
				// 450 vertices gets 10, so sparser levels receive larger values.
				lodRanges[i]=targetLodComplexity/staticGeometries[i].getVertexCount();
			}

        } catch(Exception e) {
            e.printStackTrace();
            System.out.println(e);
            System.exit(1);
        }
	}

    public PalmTree() {
    	init();
    }

	private void init() {
    }

	@Override
	public void setTransform(Transform3D transform) {
		super.setTransform(transform);
		Vector3d trans=new Vector3d();
		// Only the translation part is copied into position; rotation and scale in the transform
		// do not affect it.
		transform.get(trans);
		position.set(trans);
	}

	@Override
	public Point3d getPosition() {
		// Returns the live field, so a caller holding it sees later updates from setTransform.
		return position;
	}

	@Override
	public float getSize() {
		return size;
	}

	@Override
	public void setSize(float size) {
		// Size is only stored; nothing here applies it to the transform or geometry.
		this.size=size;
	}

	@Override
	protected void prepareGLES20Buffers() throws InterruptedException {
		// Only logs; the shared texture was already uploaded in the static block.
		System.out.println("PalmTree.prepareGLES20Buffers");
	}

	@Override
	protected void deleteGLES20Buffers() throws InterruptedException {
		System.out.println("PalmTree.deleteGLES20Buffers");		
	}
	
	@Override
	public void deleteObject() {
	}
}
