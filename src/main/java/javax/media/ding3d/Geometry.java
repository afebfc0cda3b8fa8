package javax.media.ding3d;

/**
 * Geometry classes define the geometric representation of a Shape3D node.
 */

public abstract class Geometry extends NodeComponent {
}
