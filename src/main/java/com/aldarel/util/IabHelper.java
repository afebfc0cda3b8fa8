package com.aldarel.util;

/**
 * In-app billing helper; IabResult uses only its text of a response code.
 */
public class IabHelper {

    /**
     * Billing response codes 0 to 8.
     */
    private static final String[] RESPONSES = { "OK", "User Canceled", "Service Unavailable", "Billing Unavailable",
            "Item Unavailable", "Developer Error", "Error", "Item Already Owned", "Item Not Owned" };

    /**
     * The helper's own error codes, -1001 downwards.
     */
    private static final String[] HELPER_ERRORS = { "Remote Exception", "Bad Response", "Verification Failed",
            "Send Intent Failed", "User Cancelled", "Unknown Purchase Response", "Missing Token", "Unknown Error",
            "Subscriptions Not Available", "Invalid Consumption", "Subscription Update Not Available" };

    /**
     * Returns "code:Text" for a response code, "code:Unknown" for a code it does not know.
     */
    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSES.length)
            return code + ":" + RESPONSES[code];
        if (code <= -1001 && code > -1001 - HELPER_ERRORS.length)
            return code + ":" + HELPER_ERRORS[-1001 - code];
        return code + ":Unknown";
    }
}
