package com.fenlatix.tree;

/**
 * The placeholder palm of PalmTreeGeometry with 10 sides instead of 40.
 */
public class PalmTreeGeometry_25perc extends PalmTreeGeometry {
    public PalmTreeGeometry_25perc() {
        super(10);
    }
}
