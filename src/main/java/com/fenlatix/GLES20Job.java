package com.fenlatix;

import android.util.Log;

public class GLES20Job {

	private final static String TAG = "GLES20Job";

	/**
	 * Set by done() without locking; callWait reads it after waking.
	 */
	private boolean waiting = true;
	
	public void done() {
		waiting = false;
	}
	
	public synchronized void callWait() throws InterruptedException, JobNotDoneException {
		// Wait up to 5 seconds for the job to be marked as done
		try {
			// A single timed wait. A callNotify sent before it starts is lost, so the caller then
			// waits the full 5000 ms before checking done.
			wait(5000);
			if(waiting){
				Log.e(TAG,"\n\n---------------------------------------------------");
				Log.e(TAG,"---------------------------------------------------");
				Log.e(TAG,"callWait STILL WAITING AFTER 5000");
				Log.e(TAG,"---------------------------------------------------");
				Log.e(TAG,"---------------------------------------------------");
				throw new JobNotDoneException();				
			}
		} catch (JobNotDoneException je) {
			throw je;
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JobNotDoneException();
		}
	}
	public synchronized void callNotify() {
		notifyAll();    
	}
	
}
