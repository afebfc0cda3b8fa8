/*
 * Holds the addresses produced by a search; the array stays null until the setter is called.
 */
package com.fenlatix.services.geocode;

public class GeocodeResponse {
	private GeocodedAddress[] geocodedAddresses;

	public GeocodedAddress[] getGeocodedAddresses() {
		return geocodedAddresses;
	}

	public void setGeocodedAddresses(GeocodedAddress[] geocodedAddresses) {
		this.geocodedAddresses = geocodedAddresses;
	}
	
}
