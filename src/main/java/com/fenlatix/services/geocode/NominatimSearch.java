/*
 * Sends a free-text address to a Nominatim search endpoint as a GET query, parses the XML answer
 * with DOM and turns each place element into a GeocodedAddress. parsePlace reuses
 * NominatimReverse.parseAddressparts for the address parts and then adds position, display name
 * and size. The instance keeps only the endpoint.
 */
package com.fenlatix.services.geocode;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.vecmath.Point2d;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Looks up an address with the Nominatim search service. Runs on a background thread, so it
 * shows no dialogs and only logs its errors.
 */
class NominatimSearch {

	private static final String TAG = "NominatimSearch";

	private String serviceEndPoint;

	public NominatimSearch(String serviceEndPoint) {
		this.serviceEndPoint = serviceEndPoint;
	}

	// Returns every place found, best first, or null when the service gave no answer
	public GeocodeResponse search(String address) {
		GeocodeResponse result = null;
		InputStream is = null;
		HttpURLConnection connection = null;
		try {
			// URL-encoding keeps spaces and reserved characters intact; addressdetails=1 asks for
			// the address part elements that parsePlace reads, and limit=10 caps the number of
			// places.
			String getRequest = serviceEndPoint + "?q=" + URLEncoder.encode(address, "UTF-8") + "&format=xml&addressdetails=1&limit=10";
			Log.i(TAG, "Nominatim getRequest " + getRequest);

			connection = (HttpURLConnection) new URL(getRequest).openConnection();
			// Connecting and reading may each block the calling thread for up to 60 s.
			connection.setReadTimeout(60000 /* milliseconds */);
			connection.setConnectTimeout(60000 /* milliseconds */);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("User-Agent", "osg-explorer");
			connection.setDoInput(true);

			connection.connect();
			int responseCode = connection.getResponseCode();
			// A non-200 status becomes an IOException, so it takes the same catch path and search
			// returns null.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP error code: " + responseCode);
			}

			is = connection.getInputStream();
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document = builder.parse(is);

			// Places keep document order; an answer with no places gives an empty array, not null,
			// so "nothing found" differs from a failed request.
			NodeList places = document.getElementsByTagName("place");
			GeocodedAddress[] addresses = new GeocodedAddress[places.getLength()];
			for (int i = 0; i < addresses.length; i++) {
				addresses[i] = parsePlace((Element) places.item(i));
			}
			result = new GeocodeResponse();
			result.setGeocodedAddresses(addresses);
		} catch (IOException | ParserConfigurationException | SAXException e) {
			Log.e(TAG, "search " + e);
		} finally {
			// The stream and the connection are released on success and on failure alike; a
			// failing close is ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	private GeocodedAddress parsePlace(Element place) {
		// a place holds its address parts as child elements, as the reverse answer's addressparts do
		GeocodedAddress geocodedAddress = NominatimReverse.parseAddressparts(place);
		// The attributes are in degrees and are stored in radians.
		geocodedAddress.setLat(Math.toRadians(Double.parseDouble(place.getAttribute("lat"))));
		geocodedAddress.setLon(Math.toRadians(Double.parseDouble(place.getAttribute("lon"))));
		geocodedAddress.setDisplayName(place.getAttribute("display_name"));

		// boundingbox="minlat,maxlat,minlon,maxlon" in degrees, its larger side in mercator metres
		String[] box = place.getAttribute("boundingbox").split(",");
		// A missing attribute gives "", which splits into a single element, so size then stays 0.
		if (box.length == 4) {
			Point2d lower = GeocodedAddress.toCRS(Math.toRadians(Double.parseDouble(box[0])), Math.toRadians(Double.parseDouble(box[2])));
			Point2d upper = GeocodedAddress.toCRS(Math.toRadians(Double.parseDouble(box[1])), Math.toRadians(Double.parseDouble(box[3])));
			// Example: box 0,1,0,1 gives a width of about 111319 m and a height of about 111325 m,
			// so size is about 111325.
			geocodedAddress.setSize(Math.max(upper.x - lower.x, upper.y - lower.y));
		}
		return geocodedAddress;
	}
}
