package com.fenlatix.services.w3ds;

/**
 * WGS84BoundingBoxType
 * WGS84 longitude/latitude bounding box. 
 *
 */
public class WGS84BoundingBox extends BoundingBox  {
    /**
     * No setter here changes it, so getCrs returns EPSG:4326.
     */
    private String crs = "EPSG:4326";
    
    /**
     * Returns the CRS of the bounding box, EPSG:4326.
     */
    @Override
    public String getCrs() {
        return crs;
    }
}
