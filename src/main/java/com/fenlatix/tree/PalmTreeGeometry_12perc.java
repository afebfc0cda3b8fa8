package com.fenlatix.tree;

/**
 * The placeholder palm of PalmTreeGeometry with 5 sides instead of 40.
 */
public class PalmTreeGeometry_12perc extends PalmTreeGeometry {
    public PalmTreeGeometry_12perc() {
        super(5);
    }
}
