/*
 * Checks that response code 0 counts as success with the message "0:OK". Code 7 must count as
 * failure, with a message containing its code and description.
 */
package com.aldarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IabResultTest {

    @Test
    public void zeroIsSuccessAndOtherCodesFailWithTheirDescription() {
        IabResult ok = new IabResult(0, null);
        assertTrue(ok.isSuccess());
        assertEquals("0:OK", ok.getMessage());

        IabResult owned = new IabResult(7, "Purchase failed");
        assertTrue(owned.isFailure());
        assertTrue(owned.getMessage(), owned.getMessage().contains("7:Item Already Owned"));
    }
}
