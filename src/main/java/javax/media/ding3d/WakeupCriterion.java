package javax.media.ding3d;

/**
 * A single wakeup condition.
 */
public abstract class WakeupCriterion extends WakeupCondition {
}
