package com.fenlatix;

import android.util.Log;

public class GLES20Job {

	private final static String TAG = "GLES20Job";

	/**
	 * Set by done() without locking; volatile, so callWait sees it when it checks before and after
	 * each wait.
	 */
	private volatile boolean waiting = true;
	
	public void done() {
		waiting = false;
	}
	
	public synchronized void callWait() throws InterruptedException, JobNotDoneException {
		// Wait up to 5 seconds for the job to be marked as done
		try {
			// Waits until done, up to 5000 ms in all, so a callNotify sent before the wait or a
			// spurious wake-up does not end it early or late.
			long remaining = 5000;
			long deadline = System.currentTimeMillis() + remaining;
			while(waiting && remaining > 0){
				wait(remaining);
				remaining = deadline - System.currentTimeMillis();
			}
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
