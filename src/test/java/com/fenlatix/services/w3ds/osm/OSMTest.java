/*
 * Pins how OSM.parseHeightValue and OSM.parseLevelsValue read free-text tag values.
 */
package com.fenlatix.services.w3ds.osm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OSMTest {

    @Test
    public void parsesHeightValuesWithUnitsStoreysAndCommas() {
        assertEquals(12.5f, OSM.parseHeightValue("12.5"), 0f);
        // Units are dropped and a comma is a decimal point. Storeys count 3 m each, so 4 gives 12,
        // and a value with no number gives 10.
        assertEquals(12f, OSM.parseHeightValue("12 m"), 0f);
        assertEquals(12.5f, OSM.parseHeightValue("12,5 m"), 0f);
        assertEquals(12f, OSM.parseHeightValue("4 storeys"), 0f);
        assertEquals(10f, OSM.parseHeightValue("10+"), 0f);
        assertEquals(10f, OSM.parseHeightValue("tall"), 0f);
        assertEquals(10f, OSM.parseHeightValue("m"), 0f);
    }

    @Test
    public void parsesLevelRangesAndFallsBackToOne() {
        assertEquals(3f, OSM.parseLevelsValue("3"), 0f);
        // A range written with - or ; gives 4 for 2 to 5; an unfinished range falls back to 1.
        assertEquals(4f, OSM.parseLevelsValue("2-5"), 0f);
        assertEquals(4f, OSM.parseLevelsValue("2;5"), 0f);
        assertEquals(2.5f, OSM.parseLevelsValue("2,5"), 0f);
        assertEquals(1f, OSM.parseLevelsValue("5-"), 0f);
    }
}
