/*
 * Holds one geocoder result, filled field by field through its setters by the geocode parsers and
 * read back as a Mercator point, a size and a multi-line text. toCRS is package-visible, so the
 * search parser projects bounding-box corners with the same formula that getCRSPoint uses.
 * toString leaves out empty parts and names that repeat the city or suburb, and falls back to the
 * display name when nothing else is set.
 */
package com.fenlatix.services.geocode;

import javax.vecmath.Point2d;

/**
 * An address found by the geocoder: its parts, its position (latitude and longitude in radians)
 * and the extent of the found place in spherical Mercator metres (0 when unknown).
 */
public class GeocodedAddress {

	/**
	 * Sphere radius in metres for the projection; x = R*lon, so lon = pi gives about 20037508 m,
	 * half the world width.
	 */
	private static final double R = 6378137;

	private String street;
	private String houseNo;
	private String municipality;
	private String suburb;
	private String city;
	private String countrySubdivision;
	private String zip;
	private String country;
	private String countryCode;
	private String displayName;
	private double lat;
	private double lon;
	private double size = 0;

	public GeocodedAddress() {
	}

	/**
	 * Copies every field, size included; the strings are shared by reference.
	 */
	protected void copyFields(GeocodedAddress other) {
		street = other.street;
		houseNo = other.houseNo;
		municipality = other.municipality;
		suburb = other.suburb;
		city = other.city;
		countrySubdivision = other.countrySubdivision;
		zip = other.zip;
		country = other.country;
		countryCode = other.countryCode;
		displayName = other.displayName;
		lat = other.lat;
		lon = other.lon;
		size = other.size;
	}

	// spherical mercator metres, x east, y north
	public Point2d getCRSPoint() {
		return toCRS(lat, lon);
	}

	static Point2d toCRS(double lat, double lon) {
		// y = R*ln(tan(pi/4 + lat/2)): lat 0 gives ln(1) = 0, and y grows without bound as lat
		// nears plus or minus pi/2.
		return new Point2d(R * lon, R * Math.log(Math.tan(Math.PI / 4 + lat / 2)));
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setHouseNo(String houseNo) {
		this.houseNo = houseNo;
	}

	public void setMunicipality(String municipality) {
		this.municipality = municipality;
	}

	public void setSuburb(String suburb) {
		this.suburb = suburb;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountrySubdivision(String countrySubdivision) {
		this.countrySubdivision = countrySubdivision;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	// One line each: "street houseNo", "zip city", suburb and municipality when not the city, state, country
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		appendLine(text, join(street, houseNo));
		appendLine(text, join(zip, city));
		// A suburb equal to the city is left out; a null city never equals it, so the suburb is
		// then shown.
		if (suburb != null && !suburb.equals(city))
			appendLine(text, suburb);
		// Example: with city A, suburb B and municipality B, the municipality line is skipped as a
		// repeat of the suburb line.
		if (municipality != null && !municipality.equals(city) && !municipality.equals(suburb))
			appendLine(text, municipality);
		appendLine(text, countrySubdivision);
		appendLine(text, country);
		// The display name is used only when every structured part was null or empty.
		if (text.length() == 0 && displayName != null)
			return displayName;
		return text.toString();
	}

	/**
	 * If either part is null or empty, the other is returned as it is, possibly null, which
	 * appendLine then ignores.
	 */
	private static String join(String first, String second) {
		if (first == null || first.isEmpty())
			return second;
		if (second == null || second.isEmpty())
			return first;
		return first + " " + second;
	}

	private static void appendLine(StringBuilder text, String line) {
		if (line == null || line.isEmpty())
			return;
		// The separator goes before every line but the first, so the text has no trailing newline.
		if (text.length() > 0)
			text.append("\n");
		text.append(line);
	}
}
