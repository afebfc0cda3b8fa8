/*
 * Shared state for navigation behaviors: the Navigator and a Transform3D for the view, from which
 * the viewing direction is derived; subclasses supply the touch handling.
 */
package com.fenlatix;

import javax.media.ding3d.Transform3D;
import javax.media.ding3d.TransformGroup;
import javax.vecmath.Vector3d;

public abstract class NavigationBase implements NavigationBehavior {
	protected Navigator navigator;

	protected Transform3D j3dTransform;
	
	// m
	protected final double MAX_HEIGHT = 20000000;
	protected final double MIN_HEIGHT = 1.7;
	protected final double AVATAR_EYE_HEIGHT = 1.8;
	protected final double AVATAR_FRONT = 0.4;
	
	private double elevationUnderViewpoint;
	
	public NavigationBase(Navigator navigator) {
		this.navigator = navigator;
		j3dTransform = new Transform3D();
	}
	
	public TransformGroup getJ3DViewPlatformTransform() {
		return navigator.viewPlatformTG;
	}
	
	public void getJ3DTransform3D(Transform3D trans) {
		trans.set(j3dTransform);
	}
	
	public Vector3d getJ3DViewingDirection() {
		// Forward is taken as -Z, and applying j3dTransform maps it into the view's orientation;
		// an identity transform returns (0, 0, -1).
		Vector3d viewingDirection = new Vector3d(0, 0, -1);
		j3dTransform.transform(viewingDirection);
		return viewingDirection;
	}
	
	public double getElevationUnderViewpoint() {
		return elevationUnderViewpoint;
	}

}
