/*
 * Empty class with no fields or methods.
 */
package javax.media.ding3d;

public class LineAttributes {
}
