package com.fenlatix.tree;

import javax.media.ding3d.Appearance;
import javax.media.ding3d.TransformGroup;
import javax.media.ding3d.TriangleArray;
import javax.vecmath.Point3d;

/**
 * Base class for tree objects with level-of-detail geometries. 
 *
 */
@SuppressWarnings("serial")
public abstract class Tree extends TransformGroup {

	/**
	 * ConiferousTree and PalmTree scale their LOD ranges from this value; DeciduousTree keeps its
	 * own LOD_COMPLEXITY of 4500.
	 */
	public static final float targetLodComplexity=4500f;

	public abstract float getHeight();
    public abstract float getDiameter();
	public abstract Point3d getPosition();
	public abstract float getSize();
	public abstract void setSize(float size);

	public abstract float[] getLodRanges();
	public abstract TriangleArray[] getStaticGeometries();
	public abstract Appearance getTreeAppearance();
}
