/*
 * Empty class with no fields or methods; only its type exists.
 */
package javax.media.ding3d;

public class Alpha {
}
