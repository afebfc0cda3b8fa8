/*
 * Maps material names to colour strings. The values table is copied into a HashMap once, when the
 * class loads, and get looks a name up in that map.
 */
package com.fenlatix.services.w3ds;

import java.util.HashMap;
import java.util.Map;

public class MaterialColorList {
	
	/**
	 * The table holds pairs of material name and colour; a repeated name would keep its last
	 * colour, because later puts overwrite earlier ones.
	 */
	private static String values[][]={
		{"roof_tiles","#C04000"},
		{"tile","#C04000"},
		{"concrete","#ACACAC"},
		{"metal","#c8c7db"},
		{"tar_paper","#525252"},
		{"eternit","#6c6c6c"},
		{"tin","#d6d6d6"},
		{"asbestos","#cbc2c2"},
		{"glass","#c8e6ff"},
		{"slate","#343434"},
		{"zink","#d6d6d6"},
		{"gravel","#817b7b"},
		{"copper","#71b9a7"},
		{"wood","#c17038"},
		{"grass","#91a967"},
		{"cadjan_palmyrah_straw","#b1896d"},
		{"A/C_Sheets","#c1c1c1"},
		{"roofTiles","#C04000"},
		{"stone","#a79584"},
		{"thatch","#b1896d"},
		{"brick","#d57e62"},
		{"steel","#c8c7db"},
		{"tiles","#C04000"},
		{"marble","#f7f3f3"},
		{"stainless_steel","#c8c7db"},
		{"gold","#FFD700"},
		{"plaster","#b3aa94"},
		{"shindles","#C04000"},
		{"asphalt","#54524d"},
		{"shingles","#C04000"},
		{"straw","#b1896d"},
		{"sandstone","#d5c7ba"},
		{"eternite","#6c6c6c"},
		{"roof_tile","#C04000"},
		{"aluminium","#e3e3e3"}
	};
	
	final static Map<String, String> list = new HashMap<String, String>();
	
	static {
	    for (String[] x : values) {
	        list.put(x[0], x[1]);
	    }
	}
	
	/**
	 * The lookup is exact and case-sensitive, so variant spellings such as roofTiles and
	 * roof_tiles need their own rows; an unknown name gives null.
	 */
	public static String get(String material) {
		return list.get(material);
	}
}
