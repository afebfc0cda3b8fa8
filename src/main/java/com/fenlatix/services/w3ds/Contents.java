/*
 * Groups a service's layers with its bounding boxes, keeping boxes in a named CRS and WGS84 boxes
 * in separate arrays. The arrays are stored and returned by reference, null until set.
 */
package com.fenlatix.services.w3ds;

public class Contents {
	private BoundingBox[] boundingBoxes;
	private WGS84BoundingBox[] wGS84BoundingBoxes;
	private Layer[] layers;

	public WGS84BoundingBox[] getWGS84BoundingBoxes() {
		return wGS84BoundingBoxes;
	}

	public void setWGS84BoundingBoxes(WGS84BoundingBox[] boundingBoxes) {
		wGS84BoundingBoxes = boundingBoxes;
	}
	
	public BoundingBox[] getBoundingBoxes() {
		return boundingBoxes;
	}

	public void setBoundingBoxes(BoundingBox[] boundingBoxes) {
		this.boundingBoxes = boundingBoxes;
	}

	public void setLayers(Layer[] layers) {
		this.layers = layers;
	}

	public Layer[] getLayers() {
		return layers;
	}

}
