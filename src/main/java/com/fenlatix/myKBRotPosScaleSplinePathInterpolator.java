package com.fenlatix;

import java.util.Enumeration;

import javax.media.ding3d.Alpha;
import javax.media.ding3d.Interpolator;
import javax.media.ding3d.Transform3D;
import javax.media.ding3d.TransformGroup;
import javax.vecmath.Vector3d;

/**
 * Kochanek-Bartels spline through the keys' positions and (heading, pitch, bank), in doubles.
 * No behaviour scheduler exists, so callers sample it with getValues; target and axis are unused.
 * It does not change after construction, so any thread may sample it.
 */
public class myKBRotPosScaleSplinePathInterpolator extends Interpolator {

    /**
     * Copies of the keys, with the first and the last key repeated at both ends.
     */
    private final myKBKeyFrame[] keys;
    /**
     * Per entry of keys: position x, y, z, heading, pitch, bank.
     */
    private final double[][] values;

    public myKBRotPosScaleSplinePathInterpolator(Alpha alpha, TransformGroup target, Transform3D axisOfTransform, myKBKeyFrame[] keys) {
        super(alpha);
        int n = keys.length;
        if (n < 2 || Math.abs(keys[0].knot) > 1e-4 || Math.abs(keys[n - 1].knot - 1) > 1e-4)
            throw new IllegalArgumentException("at least two keys, the first at knot 0 and the last at knot 1");
        for (int i = 1; i < n; i++) {
            if (keys[i].knot < keys[i - 1].knot)
                throw new IllegalArgumentException("knots must not decrease");
        }
        this.keys = new myKBKeyFrame[n + 2];
        values = new double[n + 2][];
        for (int i = 0; i < n + 2; i++) {
            myKBKeyFrame key = new myKBKeyFrame(keys[Math.max(0, Math.min(n - 1, i - 1))]);
            this.keys[i] = key;
            values[i] = new double[] { key.position.x, key.position.y, key.position.z, key.heading, key.pitch, key.bank };
        }
    }

    /**
     * Writes the position and (heading, pitch, bank) at alpha, which is clamped to [0,1].
     */
    public void getValues(double alpha, Vector3d outPosition, Vector3d outAngles) {
        alpha = Math.max(0, Math.min(1, alpha));
        // the segment runs from keys[i] to keys[i + 1]; keys[i - 1] and keys[i + 2] shape it
        int i = 1;
        while (i < keys.length - 3 && alpha > keys[i + 1].knot)
            i++;
        myKBKeyFrame k0 = keys[i - 1], k1 = keys[i], k2 = keys[i + 1], k3 = keys[i + 2];
        double u = (k2.knot == k1.knot) ? 0 : Math.max(0, (alpha - k1.knot) / (k2.knot - k1.knot));

        double t = k1.tension, c = k1.continuity, b = k1.bias;
        double dda = (1 - t) * (1 + c) * (1 + b);
        double ddb = (1 - t) * (1 - c) * (1 - b);
        double dsa = (1 - t) * (1 - c) * (1 + b);
        double dsb = (1 - t) * (1 + c) * (1 - b);
        double[] v = new double[6];
        for (int m = 0; m < 6; m++) {
            double v0 = values[i - 1][m], v1 = values[i][m], v2 = values[i + 1][m], v3 = values[i + 2][m];
            double delta = v2 - v1;
            double d1, d2;
            if (k2.linear == 1) {
                // equal tangents make the Hermite segment a straight line
                d1 = delta;
                d2 = delta;
            } else {
                d1 = (k0.knot == k1.knot) ? 0.5 * (dda + ddb) * delta : (k1.knot - k0.knot) / (k2.knot - k0.knot) * (ddb * delta + dda * (v1 - v0));
                d2 = (k2.knot == k3.knot) ? 0.5 * (dsa + dsb) * delta : (k2.knot - k1.knot) / (k3.knot - k1.knot) * (dsb * (v3 - v2) + dsa * delta);
            }
            v[m] = v1 + u * (d1 + u * ((3 * delta - 2 * d1 - d2) + u * (-2 * delta + d1 + d2)));
        }
        outPosition.set(v[0], v[1], v[2]);
        outAngles.set(v[3], v[4], v[5]);
    }

    @Override
    public void processStimulus(Enumeration criteria) {
    }

    @Override
    protected void prepareGLES20Buffers() throws InterruptedException {
    }

    @Override
    protected void deleteGLES20Buffers() throws InterruptedException {
    }

    @Override
    protected void deleteObject() {
    }
}
