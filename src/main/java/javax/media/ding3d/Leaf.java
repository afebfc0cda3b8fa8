/*
 * Abstract Node subclass that adds no members; Light and Link extend it.
 */
package javax.media.ding3d;

public abstract class Leaf extends Node {
}
