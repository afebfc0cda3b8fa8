/*
 * Behavior that holds an Alpha and, when initialized, waits on a default criterion of zero elapsed
 * frames.
 */
package javax.media.ding3d;

public abstract class Interpolator extends Behavior {

    protected WakeupCriterion defaultWakeupCriterion = 
    	new WakeupOnElapsedFrames(0);
    
    Alpha alpha;
    

    public Interpolator() {
    }


    public Interpolator(Alpha alpha) {
        this.alpha = alpha;
    }

    public Alpha getAlpha() {
        return this.alpha;
    }

    public void setAlpha(Alpha alpha) {
        this.alpha = alpha;
    }

    @Override
    public void initialize(){
    	// Because the field is protected, a subclass can replace the criterion before initialize
    	// runs.
    	wakeupOn(defaultWakeupCriterion);
    }

}
