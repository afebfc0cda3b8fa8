/*
 * Abstract SceneGraphObject subclass with no members; Material extends it.
 */
package javax.media.ding3d;

public abstract class NodeComponent extends SceneGraphObject{

}
