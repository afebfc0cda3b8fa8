/*
 * Describes one level of detail: an identifier, a default range, a default flag and the level
 * value kept as a string, on top of what Description supplies.
 */
package com.fenlatix.services.w3ds;

public class LOD extends Description {
	private String identifier;
	private double defaultRange;
	/**
	 * This flag is read through isDefualt and stays false until set.
	 */
	private boolean isDefualt;
	private String lODValue;

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setDefaultRange(double defaultRange) {
	    this.defaultRange = defaultRange;
	}

	public double getDefaultRange() {
	    return defaultRange;
	}

	public void setDefualt(boolean isDefualt) {
	    this.isDefualt = isDefualt;
	}

	public boolean isDefualt() {
	    return isDefualt;
	}


	public void setLODValue(String lODValue) {
	    this.lODValue = lODValue;
	}

	public String getLODValue() {
	    return lODValue;
	}

}
