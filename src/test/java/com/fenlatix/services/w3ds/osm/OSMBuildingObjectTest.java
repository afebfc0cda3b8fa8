/*
 * Builds OSMBuildingObjects from key/value tags, runs extractBuildingTags and checks the derived
 * roof type and heights. Any of three roof keys sets the shape, pitched counts as gabled and an
 * unknown shape stays undefined. Height or building:height wins over levels, levels count 3.5 m
 * each, and with no such tag height is -1 and min height is NaN.
 */
package com.fenlatix.services.w3ds.osm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OSMBuildingObjectTest {

    /**
     * Arguments alternate key and value; an odd count reads past the end of the array.
     */
    private static OSMBuildingObject tagged(String... keysAndValues) {
        OSMBuildingObject object = new OSMBuildingObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            OSMTag tag = new OSMTag();
            tag.k = keysAndValues[i];
            tag.v = keysAndValues[i + 1];
            object.tags.add(tag);
        }
        object.extractBuildingTags();
        return object;
    }

    @Test
    public void roofShapesComeFromAnyOfTheirKeysAndUnknownShapesStayUndefined() {
        assertEquals(OSMBuildingObject.ROOF_SHAPE_GABLED, tagged("roof:shape", "gabled").getRoofType());
        assertEquals(OSMBuildingObject.ROOF_SHAPE_GABLED, tagged("building:roof:shape", "pitched").getRoofType());
        assertEquals(OSMBuildingObject.ROOF_SHAPE_SKILLION, tagged("building:roof", "skillion").getRoofType());
        assertEquals(OSMBuildingObject.ROOF_SHAPE_NOT_DEFINED, tagged("roof:shape", "mansard").getRoofType());
    }

    @Test
    public void heightTagsWinOverLevelsOfThreeAndAHalfMetres() {
        assertEquals(20f, tagged("height", "20", "building:levels", "3").getHeight(), 0f);
        assertEquals(12f, tagged("building:height", "12 m").getHeight(), 0f);
        assertEquals(10.5f, tagged("levels", "3").getHeight(), 0f);
        // A range of 2-5 levels counts as 4, so 4 · 3.5 = 14.
        assertEquals(14f, tagged("building:levels", "2-5").getHeight(), 0f);
        assertEquals(-1f, tagged("building", "yes").getHeight(), 0f);
        assertEquals(9f, tagged("building:min_height", "9").getMinHeight(), 0f);
        assertTrue(Float.isNaN(tagged("building", "yes").getMinHeight()));
    }
}
