/*
 * Declares an empty, package-private abstract base type with no members.
 */
package javax.media.ding3d;

abstract class Ding3dStructure {
}
