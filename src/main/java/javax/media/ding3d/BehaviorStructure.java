/*
 * Declares an abstract, package-private subtype of Ding3dStructure that adds no members of its
 * own.
 */
package javax.media.ding3d;

abstract class BehaviorStructure extends Ding3dStructure {
}
