/*
 * Checks getValues of the spline path interpolator, which fills a position and a vector of
 * heading, pitch and bank for an alpha. Two keys give a straight blend that holds the last key
 * past alpha 1, and three keys must hit the middle key exactly at its knot.
 */
package com.fenlatix;

import static org.junit.Assert.assertEquals;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

public class myKBRotPosScaleSplinePathInterpolatorTest {

    /**
     * Every key shares this unit scale, so only position and angles vary.
     */
    private static final Point3d SCALE = new Point3d(1, 1, 1);

    private static myKBKeyFrame key(double knot, double x, double y, double z, double heading, double pitch, double bank) {
        return new myKBKeyFrame(knot, 0, new Point3d(x, y, z), heading, pitch, bank, SCALE, 0, 0, 0);
    }

    private static void assertValues(myKBRotPosScaleSplinePathInterpolator interpolator, double alpha, double... expected) {
        Vector3d position = new Vector3d();
        Vector3d angles = new Vector3d();
        interpolator.getValues(alpha, position, angles);
        // Order is position x, y, z, then heading, pitch, bank, and each is compared within 1e-9.
        double[] actual = { position.x, position.y, position.z, angles.x, angles.y, angles.z };
        for (int i = 0; i < 6; i++)
            assertEquals("alpha " + alpha + ", value " + i, expected[i], actual[i], 1e-9);
    }

    @Test
    public void twoKeysRunFromFirstToLastAndStayAtLastPastOne() {
        myKBRotPosScaleSplinePathInterpolator interpolator = new myKBRotPosScaleSplinePathInterpolator(null, null, null,
                new myKBKeyFrame[] { key(0, 0, 0, 0, 0, 0.5, 0), key(1, 10, 20, -30, 1, -0.5, 0.2) });
        assertValues(interpolator, 0, 0, 0, 0, 0, 0.5, 0);
        // Halfway between the two keys, each value is the mean: 10 and 0 give 5, and pitch 0.5 and
        // -0.5 give 0.
        assertValues(interpolator, 0.5, 5, 10, -15, 0.5, 0, 0.1);
        assertValues(interpolator, 1, 10, 20, -30, 1, -0.5, 0.2);
        // Alpha 1.2 lies past the last knot, and the values stay at the last key.
        assertValues(interpolator, 1.2, 10, 20, -30, 1, -0.5, 0.2);
    }

    @Test
    public void threeKeysPassThroughTheMiddleKeyAtItsKnot() {
        myKBRotPosScaleSplinePathInterpolator interpolator = new myKBRotPosScaleSplinePathInterpolator(null, null, null,
                new myKBKeyFrame[] { key(0, 0, 0, 0, 0, 0, 0), key(0.4, 5, 7000, -3, 0.3, -0.2, 0.1), key(1, 20, 0, -40, 1, -1, 0) });
        // The large y of 7000 still has to be reproduced exactly at knot 0.4.
        assertValues(interpolator, 0.4, 5, 7000, -3, 0.3, -0.2, 0.1);
    }
}
