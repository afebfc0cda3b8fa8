package com.fenlatix.tree;

/**
 * Earlier tree type; only the type of an unused field of XapiBuildingDataLoader.
 */
public class Tree1 extends TreeTransformGroup {
}
