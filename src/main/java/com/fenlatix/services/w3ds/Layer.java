/*
 * Holds the settings of one map layer: its identifier, bounding boxes, CRS and tiling options, LOD
 * and style data, and a selection flag, while subclasses supply the data loader through
 * getDataLoader. Most members are plain accessors. The logic sits in the style handling, which
 * keeps an array of styles together with an index into it, where -1 means none. getCurrentStyle
 * reads that pair and falls back to the shared default style, the two setCurrentStyle overloads
 * move the index, and addStyle grows the array by one.
 */
package com.fenlatix.services.w3ds;

import com.fenlatix.LODManager;

abstract public class Layer extends BasicIdentification {

	private String identifier;
	private WGS84BoundingBox[] wGS84BoundingBoxes;
	private BoundingBox[] boundingBoxes;
	private boolean supportsVRML = false;
	private boolean supportsSelectedCRS = false;
	private String defaultCRS;
	private boolean queriable = false;
	private boolean tiled = false;
	private TileSet tileSet;
	private LODSet lODSet;
	private Style defaultStyle;
	private LOD defaultLOD;
	private double defaultTileSize;
	private FeatureTypeProperties featureTypeProperties;
	private boolean userStylesDefined=false;
	private boolean serverStylesDefined = false;
	private boolean defaultStyleDefined = false;
	private Style[] styles;
	private boolean selected=false;
    private double detailLevel;
	private LODManager lodManager;
	private double tileMaxSize;
	private double tileMinSize;
	private boolean splitTilesOnHighestLOD = true;
	private boolean compileContent = false;
	/**
	 * The index is not range-checked when stored; getCurrentStyle guards it when reading.
	 */
	private int currentStyleIndex = -1;
	
	/**
	 * title is the inherited field, and it starts as an empty string rather than null.
	 */
	public Layer() {
		super();
		title = "";
	    splitTilesOnHighestLOD = true;
	    compileContent = false;
	    detailLevel = 0.0;
	}


	public LODManager getLodManager() {
		return lodManager;
	}
	public void setLodManager(LODManager lodManager) {
		this.lodManager = lodManager;
	}
	
	/**
	 * This returns the held array itself, so changes to its elements show in this layer. addStyle
	 * replaces the array, so a reference taken earlier does not see styles added later.
	 */
	public Style[] getStyles() {
        return styles;
    }
	public void setStyles(Style[] styles) {
        this.styles = styles;
    }
	/**
	 * Each subclass supplies its own loader.
	 */
	public abstract DataLoader getDataLoader();
	
	
	public double getTileMaxSize() {
		return tileMaxSize;
	}
	public void setTileMaxSize(double tileMaxSize) {
		this.tileMaxSize = tileMaxSize;
	}
	public double getTileMinSize() {
		return tileMinSize;
	}
	public void setTileMinSize(double tileMinSize) {
		this.tileMinSize = tileMinSize;
	}
	public boolean isSplitTilesOnHighestLOD() {
		return splitTilesOnHighestLOD;
	}
	public void setSplitTilesOnHighestLOD(boolean splitTilesOnHighestLOD) {
		this.splitTilesOnHighestLOD = splitTilesOnHighestLOD;
	}
	public boolean isCompileContent() {
		return compileContent;
	}
	public void setCompileContent(boolean compileContent) {
		this.compileContent = compileContent;
	}
	
	
	
	public int getCurrentStyleIndex()
	{
		return currentStyleIndex;
	}
	
	/**
	 * Any value is accepted, including out-of-range ones; getCurrentStyle then returns the default
	 * style.
	 */
	public void setCurrentStyleIndex(int index)
	{
		currentStyleIndex = index;
	}
	
	
	/**
	 * For example, with two styles, index 1 returns styles[1], while index 2, index -1 or a null
	 * array return Style.DefaultStyle. An in-range slot holding null is returned as null.
	 */
	public Style getCurrentStyle() {
		Style result = Style.DefaultStyle;
		// if none style is selected or 
		// if no styles exist for this layer, stop and return default
		if (currentStyleIndex<0 || styles == null || styles.length <= currentStyleIndex)
			return result; 
		else
			result = styles[currentStyleIndex];
		return result;
	}
	
	/**
	 * Styles are matched by reference, not by equals, so only the exact instance stored in styles
	 * is found. The loop has no break, so a style stored twice ends on its last index. A non-null
	 * style that is not found, or a null array, leaves the current index unchanged, unlike the
	 * String overload.
	 */
	public void setCurrentStyle(Style style) {
		
		if (style == null)
			this.currentStyleIndex = -1;
		else
			if (styles != null)
				for (int i = 0; i < styles.length; i++)
					if (style == styles[i])
						this.currentStyleIndex = i;
	}
	
	/**
	 * Styles are matched by identifier with equals, and the first hit wins; null entries are
	 * skipped. The index is reset to -1 first, so a null id, a null array or no match all leave no
	 * style chosen.
	 */
	public void setCurrentStyle(String id) {
		this.currentStyleIndex = -1;
		if (id == null || styles == null)
			return; 
	
		for (int i = 0; i < styles.length; i++)
			if (styles[i] != null && id.equals(styles[i].getIdentifier()))
			{
				this.currentStyleIndex = i;
				return;
			}
	}
	
	/**
	 * The styles are copied into an array one longer and the new style is added at the end, so its
	 * index is the old length: with two styles it lands at index 2. A null array counts as empty,
	 * a null style is stored as given, and the current index is left as it was.
	 */
	public void addStyle(Style style)
	{
		int oldLength = (styles == null) ? 0 : styles.length;
		Style[] new_styles = new Style[oldLength+1];
		
		for (int i=0; i < oldLength; i++)
			new_styles[i] = styles[i];
		new_styles[new_styles.length-1] = style;
		this.setStyles(new_styles);
	}
	
	
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public double getDetailLevel() {
		return detailLevel;
	}
	public void setDetailLevel(double detailLevel) {
		this.detailLevel = detailLevel;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setWGS84BoundingBoxes(WGS84BoundingBox[] wGS84BoundingBoxes) {
		this.wGS84BoundingBoxes = wGS84BoundingBoxes;
	}

	public WGS84BoundingBox[] getWGS84BoundingBoxes() {
		return wGS84BoundingBoxes;
	}

	public void setBoundingBoxes(BoundingBox[] boundingBoxes) {
		this.boundingBoxes = boundingBoxes;
	}

	public BoundingBox[] getBoundingBoxes() {
		return boundingBoxes;
	}

	public void setSupportsVRML(boolean supportsVRML) {
		this.supportsVRML = supportsVRML;
	}

	public boolean isSupportsVRML() {
		return supportsVRML;
	}

	public void setSupportsSelectedCRS(boolean supportsSelectedCRS) {
		this.supportsSelectedCRS = supportsSelectedCRS;
	}

	public boolean isSupportsSelectedCRS() {
		return supportsSelectedCRS;
	}

	public void setDefaultCRS(String defaultCRS) {
		this.defaultCRS = defaultCRS;
	}

	public String getDefaultCRS() {
		return defaultCRS;
	}

	public void setQueriable(boolean queriable) {
		this.queriable = queriable;
	}

	public boolean isQueriable() {
		return queriable;
	}

	public void setTiled(boolean tiled) {
		this.tiled = tiled;
	}

	public boolean isTiled() {
		return tiled;
	}

	public void setTileSet(TileSet tileSet) {
		this.tileSet = tileSet;
	}

	public TileSet getTileSet() {
		return tileSet;
	}

	public void setLODSet(LODSet lODSet) {
		this.lODSet = lODSet;
	}

	public LODSet getLODSet() {
		return lODSet;
	}

	public void setDefaultStyle(Style defaultStyle) {
	    this.defaultStyle = defaultStyle;
	}

	public Style getDefaultStyle() {
	    return defaultStyle;
	}

	public void setDefaultLOD(LOD defaultLOD) {
	    this.defaultLOD = defaultLOD;
	}

	public LOD getDefaultLOD() {
	    return defaultLOD;
	}


	public void setUserStylesDefined(boolean userStylesDefined) {
		this.userStylesDefined = userStylesDefined;
	}

	public boolean isUserStylesDefined() {
		return userStylesDefined;
	}

	public void setServerStylesDefined(boolean serverStylesDefined) {
		this.serverStylesDefined = serverStylesDefined;
	}

	public boolean isServerStylesDefined() {
		return serverStylesDefined;
	}

	public void setDefaultStyleDefined(boolean defaultStyleDefined) {
		this.defaultStyleDefined = defaultStyleDefined;
	}

	public boolean isDefaultStyleDefined() {
		return defaultStyleDefined;
	}

	public void setDefaultTileSize(double defaultTileSize) {
	    this.defaultTileSize = defaultTileSize;
	}

	public double getDefaultTileSize() {
	    return defaultTileSize;
	}

	public void setFeatureTypeProperties(
			FeatureTypeProperties featureTypeProperties) {
	    this.featureTypeProperties = featureTypeProperties;
	}

	public FeatureTypeProperties getFeatureTypeProperties() {
	    return featureTypeProperties;
	}
}
