/*
 * Represents one broadleaf tree instance whose appearance and meshes are shared by all instances.
 * A static initializer builds one appearance chosen by the renderer's vegetation mode and loads
 * its texture. It also creates a full and a reduced mesh and derives a level-of-detail range for
 * each from its vertex count. Each instance keeps only its own size and the translation from its
 * latest transform. Any exception during the static setup is printed and ends the process.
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
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class DeciduousTree extends Tree {
    private static final float MATERIAL_ALPHA = 0.8f;
    private static Appearance treeAppearance = null;
    /**
     * Index 0 holds the full mesh and index 1 the reduced one; lodRanges uses the same indices.
     */
    private static TriangleArray[] staticGeometries;
    private static float[] lodRanges;

    float size;
    Point3d position = new Point3d();

    public DeciduousTree(){
        init();
    }

    private void init(){
    }

    //
    //  OpenGL object creation
    //
    static{
        try {
            // If the mode matches none of the three values, treeAppearance stays null, setMaterial
            // throws, and the catch below exits.
            if(Renderer.vegetationRenderMode == Renderer.RENDERMODE_GROURAUD){
                treeAppearance = new GouraudShaderAppearance(null);
            }else
            if(Renderer.vegetationRenderMode == Renderer.RENDERMODE_PHONG){
                treeAppearance = new PhongShaderAppearance(null);
            }else
            if(Renderer.vegetationRenderMode == Renderer.RENDERMODE_POI){
                treeAppearance = new POIShaderAppearance(null);
            }

            Material treeMaterial = new Material();
            treeMaterial.setDiffuseColor(0.3f, 0.5f, 0.1f, MATERIAL_ALPHA);
            treeMaterial.setLightingEnable(true);
            treeMaterial.setShininess(0.0f);
            treeMaterial.setSpecularColor(1.0f, 1.0f, 1.0f);
            treeMaterial.setEmissiveColor(0.0f, 0.0f, 0.0f, MATERIAL_ALPHA);
            treeAppearance.setMaterial(treeMaterial);

            Texture2D treeTexture = new Texture2D(R.raw.tree4);
            // The bitmap is loaded before the GL buffers are prepared, since the buffers are built
            // from it.
            treeTexture.loadBitmap();
            try {
                treeTexture.prepareGLES20Buffers();
            }catch(InterruptedException e){
                e.printStackTrace();
            }
            treeAppearance.setTexture(treeTexture);

            PolygonAttributes polygonAttributes = new PolygonAttributes();
            // Back faces are culled, so only the side that the mesh winding marks as front is
            // drawn.
            polygonAttributes.setCullFace(PolygonAttributes.CULL_BACK);
            treeAppearance.setPolygonAttributes(polygonAttributes);

            staticGeometries = new TriangleArray [2];
            staticGeometries[0] = new DeciduousTreeGeometry(1);
            // Both meshes are built with decimate 1, so each keeps every triangle of its own
            // tables.
            staticGeometries[1] = new DeciduousTreeGeometry_50perc(1);

            lodRanges = new float[staticGeometries.length];

            final int LOD_COMPLEXITY = 4500;
            float targetLodComplexity = LOD_COMPLEXITY * Navigator.impl.getLodScale() * Navigator.objectsLodScale;
            for(int i = 0; i < staticGeometries.length; i++){
                // The range is inversely proportional to the vertex count: with both scales at 1,
                // a 4500-vertex mesh gets 1.0 and a 2250-vertex mesh gets 2.0.
                lodRanges[i] = targetLodComplexity / staticGeometries[i].getVertexCount();
            }
        }catch(Exception e){
            e.printStackTrace();
            System.out.println(e);
            // Static setup failure is fatal because every instance depends on these shared fields.
            System.exit(1);
        }
    }

    @Override
    public void setTransform(Transform3D transform){
        // Only the translation part of the transform is copied into position.
        super.setTransform(transform);
        Vector3d trans = new Vector3d();
        transform.get(trans);
        position.set(trans);
    }

    public Point3d getPosition(){
        // Returns the stored object itself, so a caller that changes it moves this tree's recorded
        // position.
        return position;
    }

    public float getSize(){
        return size;
    }

    public void setSize(float size){
        this.size = size;
    }

    protected void prepareGLES20Buffers() throws InterruptedException{
        System.out.println("DeciduousTree.prepareGLES20Buffers");
    }

    protected void deleteGLES20Buffers() throws InterruptedException{
        System.out.println("DeciduousTree.deleteGLES20Buffers");
    }

    public void deleteObject(){

    }

    public float getHeight(){
        // Reads the static field of the full-detail geometry class, so every tree reports the same
        // height regardless of its own size.
        return DeciduousTreeGeometry.height;
    }

    public float getDiameter(){
        return DeciduousTreeGeometry.diameter;
    }

    public float[] getLodRanges(){
        return lodRanges;
    }

    public TriangleArray[] getStaticGeometries(){
        return staticGeometries;
    }

    public Appearance getTreeAppearance(){
        return treeAppearance;
    }
}
