package com.fenlatix;

/**
 * Touch callbacks arrive in the order down, any moves, then up. count is the number of touches at
 * touch down.
 */
public interface NavigationBehavior {
	
	/**
	 * Called when finger goes down.
	 * @param count Touch count
	 * @param screenX Screen x
	 * @param screenY Screen y
	 */
	public abstract void onTouchDown(int count, float screenX, float screenY);
	
	/**
	 * Called when finger is moved.
	 * @param screenX Screen x
	 * @param screenY Screen y
	 */
	public abstract void onTouchMove(float screenX, float screenY);

	/**
	 * Called when finger goes up.
	 */
	public abstract void onTouchUp();
	
}
