package javax.media.ding3d;

import java.util.Enumeration;

/**
 * Subclasses supply initialize and processStimulus; wakeup and scheduling state is
 * package-private.
 */
public abstract class Behavior extends Leaf {
    boolean inInitCallback = false;
    WakeupCondition newWakeupCondition = null;

    // Wakeup criteria for this behavior
    WakeupCondition wakeupCondition = null;

    // Internal instance variables

    /*package*/ boolean conditionSet = false;
    /*package*/ boolean inCallback = false;
    /*package*/ boolean active = false;
    // This behavior scheduling region specified by this behavior's programmer
    Bounds schedulingRegion = null;
    // This behavior's enable state
    boolean enable  = true;

    public void setEnable(boolean state) {
	if (this.enable != state) {
	    this.enable = state;
	}
    }

    /**
     * Sets the scheduling region for this Behavior node to a copy of
     * the specified region, or clears it when the region is null.
     * @param region spatial region for this behavior's
     * wakeup conditions
     */
    public synchronized void setSchedulingBounds(Bounds region) {
	if (region != null) {
	    // Cloned, so later changes to the caller's bounds do not move this region.
	    this.schedulingRegion = (Bounds) region.clone();
	    // The copy is moved into local coordinates once, when set, so later changes to
	    // staticTransform do not apply to it.
	    if (staticTransform != null) {
		// Transform bounds into local coordinates.

		schedulingRegion.transform(staticTransform.transform);
	    }
	}
	else {
	    this.schedulingRegion = null;
	}

    }

    /**
     * Change the WakeupCriteria of this Behavior node.  To be called
     * only from initialize or processStimulus.
     * @param criteria specifies the behavior's wakeup criteria
     */
    protected void wakeupOn(WakeupCondition criteria) {
    	// Null is rejected before any field changes.
    	if (criteria == null) {
    	    throw new NullPointerException("BehaviorRetained2");
    	}

    	// Inside initialize the criteria is held in newWakeupCondition instead of becoming
    	// current, and conditionSet is left unchanged.
    	if (!inInitCallback) {
    	    this.conditionSet = true;
    	    this.wakeupCondition = criteria;
    	}
    	else {
    	    newWakeupCondition = criteria;
    	}
    }

    /**
     * Creates an initial wakeup condition for this Behavior node.
     */
    public abstract void initialize();

    /**
     * A response method for behavior defined in subclasses of this abstract
     * class.
     * @param criteria enumeration of criterias that caused this
     * behavior to wake up.
     */
    public abstract void processStimulus(Enumeration criteria);
}
