package com.fenlatix;

/**
 * Thrown when a GLES20 operation was interrupted.
 */
public class GLES20OperationInterruptedException extends Exception {

	/**
	 * Checked exception with its serial version fixed at 1.
	 */
	private static final long serialVersionUID = 1L;
}
