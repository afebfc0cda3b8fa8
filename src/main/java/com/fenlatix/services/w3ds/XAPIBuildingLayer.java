/*
 * Layer whose content comes from a building-specific XAPI loader, built once from the Android
 * context.
 */
package com.fenlatix.services.w3ds;

import android.content.Context;

public class XAPIBuildingLayer extends XAPILayer {
	DataLoader dataLoader;
	
	public XAPIBuildingLayer(Context context) {
		dataLoader = new XapiBuildingDataLoader(context);
	}

	@Override
	public DataLoader getDataLoader() {
		return dataLoader;
	}

}
