/*
 * Callback that is told to switch a busy state on or off.
 */
package com.fenlatix;

public interface BusyListener {
	void setBusy(boolean busy);
}
