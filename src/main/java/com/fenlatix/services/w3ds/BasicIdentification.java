/*
 * Description extended with an array of Metadata entries, stored and returned by reference.
 */
package com.fenlatix.services.w3ds;

public class BasicIdentification extends Description{

	public Metadata[] getMetadataArray() {
		return metadataArray;
	}

	public void setMetadataArray(Metadata[] metadataArray) {
		this.metadataArray = metadataArray;
	}

	private Metadata[] metadataArray;
}
