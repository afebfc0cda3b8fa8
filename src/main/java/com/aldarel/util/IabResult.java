package com.aldarel.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code specifying success or failure
 * and a matching message.
 *
 */
public class IabResult {
    /**
     * Response code as passed in; isSuccess treats only 0 as success.
     */
    int mResponse;
    String mMessage;

    /**
     * Creates a new result object.
     *
     * @param response
     *            The response code.
     * @param message
     *            A message describing the response.
     */
    public IabResult(final int response, final String message) {
        mResponse = response;
        // A null, empty or whitespace-only message falls back to the plain description of the
        // code. Otherwise that description is appended in parentheses after the caller's message.
        if ((message == null) || (message.trim().length() == 0)) {
            mMessage = IabHelper.getResponseDesc(response);
        }
        else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    /**
     * Returns the response code of this result.
     *
     * @return The response code.
     */
    public int getResponse() {
        return mResponse;
    }

    /**
     * Returns a message describing this result.
     *
     * @return The result message.
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * Checks whether this result was successful.
     *
     * @return <code>true</code> if the response code indicates success, <code>
     *         false</code> otherwise.
     */
    public boolean isSuccess() {
        // Any non-zero code, negatives included, counts as failure.
        return mResponse == 0;
    }

    /**
     * Checks whether this result indicates a failure.
     *
     * @return <code>true</code> if the response code indicates a failure, <code>
     *         false</code> otherwise.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
