/*
 * Holds one LI_Layer; the field has the same name as its type.
 */
package com.fenlatix.services.w3ds;

public class LayerInfo {
	private LI_Layer LI_Layer;

	public void setLI_Layer(LI_Layer lI_Layer) {
		LI_Layer = lI_Layer;
	}

	public LI_Layer getLI_Layer() {
		return LI_Layer;
	}
}
