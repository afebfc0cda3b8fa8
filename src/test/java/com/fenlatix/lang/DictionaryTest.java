/*
 * Checks that Dictionary.get translates a tag key into the current static language code, and
 * returns the key unchanged for an unknown code or key.
 */
package com.fenlatix.lang;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class DictionaryTest {

    /**
     * The language code is shared static state, so resetting it after each test keeps results
     * independent of test order.
     */
    @After
    public void resetLanguage() {
        Dictionary.setLanguageCode("en");
    }

    @Test
    public void translatesTagKeysByLanguageCode() {
        Dictionary.setLanguageCode("en");
        assertEquals("Building", Dictionary.get("building"));
        Dictionary.setLanguageCode("ru");
        assertEquals("здание", Dictionary.get("building"));
        assertEquals("номер маршрута", Dictionary.get("route_ref"));
        Dictionary.setLanguageCode("zh");
        assertEquals("建筑", Dictionary.get("building"));
    }

    @Test
    public void unknownCodesAndWordsPassThrough() {
        // "de" has no translations here, so the key comes back as given.
        Dictionary.setLanguageCode("de");
        assertEquals("building", Dictionary.get("building"));
        Dictionary.setLanguageCode("en");
        assertEquals("no_such_tag", Dictionary.get("no_such_tag"));
    }
}
