/*
 * Plain record for one POI filter option: id, label, category, geometry, regex text and images for
 * its inactive and active states. The constructor does not set textView, so it stays null until
 * assigned.
 */
package com.fenlatix;

import android.widget.TextView;

public class PoiFilter {
	public String ID;
	public String label;
	public TextView textView;
	public String category;
	public String geometry;
	public String regexFilter;
	public int inactiveImageResource;
	public int activeImageResource;

	public PoiFilter(String ID, String label, int inactiveImageResource, int activeImageResource, String category, String geometry, String regexFilter) {
		this.ID = ID;
		this.label = label;
		this.category = category;
		this.geometry = geometry;
		this.regexFilter = regexFilter;
		this.inactiveImageResource = inactiveImageResource;
		this.activeImageResource = activeImageResource;
	}

}
