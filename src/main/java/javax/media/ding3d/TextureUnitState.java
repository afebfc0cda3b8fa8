/*
 * Declares a texture unit state type that has no fields and no methods of its own.
 */
package javax.media.ding3d;

public class TextureUnitState {

}
