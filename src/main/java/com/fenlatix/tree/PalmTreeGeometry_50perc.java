package com.fenlatix.tree;

/**
 * The placeholder palm of PalmTreeGeometry with 20 sides instead of 40.
 */
public class PalmTreeGeometry_50perc extends PalmTreeGeometry {
    public PalmTreeGeometry_50perc() {
        super(20);
    }
}
