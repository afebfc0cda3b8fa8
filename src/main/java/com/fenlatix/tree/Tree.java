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
	 * PalmTree multiplies its own literal 4500, not this field, so changing this constant alone
	 * leaves PalmTree ranges unchanged.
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
