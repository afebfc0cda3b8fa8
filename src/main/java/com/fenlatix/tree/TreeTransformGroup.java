package com.fenlatix.tree;

import javax.media.ding3d.TransformGroup;

/**
 * Type of {@link TransformGroup} for tree objects. 
 *
 */
public class TreeTransformGroup extends TransformGroup {
}
