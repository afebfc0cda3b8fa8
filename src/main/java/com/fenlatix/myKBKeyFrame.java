package com.fenlatix;

import javax.vecmath.Point3d;

/**
 * One key of a myKBRotPosScaleSplinePathInterpolator: knot in [0,1], position, (heading, pitch,
 * bank) and the Kochanek-Bartels tension, continuity and bias, all in doubles. linear 1 makes the
 * segment that ends at this key a straight one. Position and scale are copied.
 */
public class myKBKeyFrame {

    public double knot;
    public int linear;
    public Point3d position;
    public double heading;
    public double pitch;
    public double bank;
    public Point3d scale;
    public double tension;
    public double continuity;
    public double bias;

    public myKBKeyFrame(double knot, int linear, Point3d position, double heading, double pitch, double bank, Point3d scale, double tension, double continuity, double bias) {
        if (linear < 0 || linear > 1 || Math.abs(tension) > 1 || Math.abs(continuity) > 1 || Math.abs(bias) > 1)
            throw new IllegalArgumentException("linear must be 0 or 1, tension, continuity and bias in [-1,1]");
        this.knot = knot;
        this.linear = linear;
        this.position = new Point3d(position);
        this.heading = heading;
        this.pitch = pitch;
        this.bank = bank;
        this.scale = new Point3d(scale);
        this.tension = tension;
        this.continuity = continuity;
        this.bias = bias;
    }

    public myKBKeyFrame(myKBKeyFrame other) {
        this(other.knot, other.linear, other.position, other.heading, other.pitch, other.bank, other.scale, other.tension, other.continuity, other.bias);
    }
}
