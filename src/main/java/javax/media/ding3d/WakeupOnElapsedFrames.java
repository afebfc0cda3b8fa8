package javax.media.ding3d;

/**
 * Wakes a Behavior after the given number of frames.
 */
public class WakeupOnElapsedFrames extends WakeupCriterion {

	int frameCount;

	public WakeupOnElapsedFrames(int frameCount) {
		this.frameCount = frameCount;
	}
}
