/*
 * Static helpers for orientation math on vecmath types: rotation angles from a matrix, a heading
 * angle from a 2D direction, and a 3D look vector from pitch and heading. The methods share no
 * state.
 */
package com.fenlatix.tools;

import javax.media.ding3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

public class VectorToolkit {
	/*
	 * Convert 3x3 Rotation Matrix to Euler Angles (sequence: yaw-roll-pitch) 
	 * yaw <-y; roll <-x; pitch <-z
	 */
	public static Vector3d rotationMatrixToEuler(Matrix3d matrix) {
		double e11 = matrix.m00;
		double e21 = matrix.m10;
		double e31 = matrix.m20, e32 = matrix.m21, e33 = matrix.m22;
		// For a matrix built as Rz*Ry*Rx, m20 is -sin(y), so asin gives y in [-π/2, π/2];
		// Math.asin returns NaN if rounding pushes m20 past ±1.
		double angle_y = Math.asin(-e31);
		double C = Math.cos(angle_y);
		// C = cos(y) is never negative on that range, so dividing by it keeps the signs atan2
		// needs to place x and z in (-π, π].
		double angle_x = Math.atan2(e32 / C, e33 / C);
		double angle_z = Math.atan2(e21 / C, e11 / C);
		return new Vector3d(angle_x, angle_y, angle_z);
	}
	
	public static double computeHeading(Vector2d direction) {
		Vector2d north = new Vector2d(0, 1);
		Vector2d east  = new Vector2d(1, 0);	
		double heading;
		// angle returns a value in [0, π]; here (0,1) gives π, (1,0) π/2, (0,-1) 0 and (-1,0)
		// 3π/2, so headings lie in [0, 2π) and jump at due south.
		if (east.angle(direction)>Math.PI/2.0) {
			heading = Math.PI+north.angle(direction);
		}
		else {
			heading = Math.PI-north.angle(direction);
		}

		return heading;
	}
	
	public static Vector3d computeViewDirection(double pitch, double heading) {
		Transform3D pitchT3D = new Transform3D();
		pitchT3D.set(new AxisAngle4d(1.0, 0.0, 0.0, pitch));
		Transform3D headingT3D = new Transform3D();
		headingT3D.set(new AxisAngle4d(0.0, 1.0, 0.0, -heading));
		// Pitch turns about x first, so a positive pitch tilts toward +y (π/2 gives (0,1,0));
		// heading then turns about y, and heading π/2 turns (0,0,-1) into (1,0,0).
		Vector3d look = new Vector3d( 0, 0, -1);
		look.normalize();
		pitchT3D.transform(look);	      
		headingT3D.transform(look);
		
		return look;
	}
}
