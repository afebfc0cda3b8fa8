package com.fenlatix;

/**
 * Thrown when a GLES20 job is still not done after waiting for it.
 */
public class JobNotDoneException extends Exception {
}
