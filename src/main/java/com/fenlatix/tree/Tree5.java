/*
 * Creates, at class load, one shared shaded and textured appearance and seven detail levels from
 * the same geometry class, then derives a distance for each level from its vertex count relative
 * to level 0. The fields are public and static, so callers read appearance, geometries, ranges,
 * height and diameter directly; this class extends TransformGroup, not Tree, so it has no getters
 * for them. Instances hold only a size and a position copied from each transform's translation.
 * The renderer mode and the navigator's lod scale must be set before the class loads.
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
import javax.media.ding3d.TransformGroup;
import javax.media.ding3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Tree object with level-of-detail geometries. 
 *
 */
@SuppressWarnings("serial")
public class Tree5 extends TransformGroup {

	public static Appearance treeAppearance=null;
    /**
     * Public and static, so these values are shared by every instance and a write from anywhere
     * changes them for all.
     */
    public static float height=40.515602f;
    public static float diameter=30.624659f;
	public static TriangleArray[] staticGeometries;
	public static float[] lodRanges;
	float size;
	Point3d position=new Point3d();

	static {
		try {
			// If no mode matches, treeAppearance stays null and the following setMaterial call
			// throws into the outer catch, which exits.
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

			PolygonAttributes polygonAttributes=new PolygonAttributes();
			// Culling is off, so both faces of every triangle are drawn and branches show from
			// either side.
			polygonAttributes.setCullFace(PolygonAttributes.CULL_NONE);
			treeAppearance.setPolygonAttributes(polygonAttributes);

			Texture2D treeTexture=new Texture2D(R.raw.branch_summer3);
			treeTexture.loadBitmap();
			// An interrupted upload is only printed; the texture is still attached to the
			// appearance.
			try {
				treeTexture.prepareGLES20Buffers();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			treeAppearance.setTexture(treeTexture);

			staticGeometries=new TriangleArray[7];
				
			// All seven levels come from one class with arguments doubling from 1 to 64; level 0
			// is the reference every range is measured against.
			staticGeometries[0]=new Tree5Geometry_8_7_2(1);
			staticGeometries[1]=new Tree5Geometry_8_7_2(2);
			staticGeometries[2]=new Tree5Geometry_8_7_2(4);
			staticGeometries[3]=new Tree5Geometry_8_7_2(8);
			staticGeometries[4]=new Tree5Geometry_8_7_2(16);
			staticGeometries[5]=new Tree5Geometry_8_7_2(32);
			staticGeometries[6]=new Tree5Geometry_8_7_2(64);
		
			lodRanges=new float[staticGeometries.length];
			float lodScale=Navigator.impl.getLodScale();
			// Level 0 gets 120 units at lod scale 1, and every other range is a multiple of this.
			float lod0Dist=120*lodScale;
			// lod range scales with the vertex count ratio to lod 0, raised to -0.6
			for(int i=0;i<staticGeometries.length;i++) {
				int lodVertexCount=staticGeometries[i].getVertexCount();
				// For a level with a quarter of level 0's vertices, the factor is 4^0.6 ≈ 2.30, so
				// at lod scale 1 its range is about 276.
				float lodDistFact=  (float)(1.0/Math.pow(((float)lodVertexCount)/staticGeometries[0].getVertexCount(),0.6));
				lodRanges[i]=lod0Dist*lodDistFact;
			}
			lodRanges[0]=lod0Dist;
			
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println(e);
            System.exit(1);
        }
	}

    public Tree5() {
    	init();
    }

	private void init() {
	}

	@Override
	public void setTransform(Transform3D transform) {
		super.setTransform(transform);
		Vector3d trans=new Vector3d();
		// Only the translation is copied into position, which getPosition hands out as the live
		// object.
		transform.get(trans);
		position.set(trans);
	}

	public Point3d getPosition() {
		return position;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		// Stored only; nothing here applies the size to the transform or geometry.
		this.size=size;
	}

	@Override
	protected void prepareGLES20Buffers() throws InterruptedException {
		// Only logs; the shared texture was uploaded in the static block.
		System.out.println("Tree1.prepareGLES20Buffers");
	}

	@Override
	protected void deleteGLES20Buffers() throws InterruptedException {
		System.out.println("Tree1.deleteGLES20Buffers");		
	}
	
	@Override
	public void deleteObject() {
	}
}
