package javax.media.ding3d;

/**
 * What a Behavior waits for.
 */
public abstract class WakeupCondition {
}
