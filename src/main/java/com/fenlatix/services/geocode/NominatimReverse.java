/*
 * Turns a projected map coordinate into at most one address by querying a Nominatim reverse
 * endpoint over HTTP and parsing its XML reply. The coordinate is first converted to longitude and
 * latitude in degrees, which go into the query string. The reply's single addressparts element is
 * mapped field by field onto a GeocodedAddress. A refused connection shows a dialog at once.
 * Timeouts, other I/O errors and parser errors are collected as HTML paragraphs and shown in one
 * dialog, and null is returned.
 */
package com.fenlatix.services.geocode;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenlatix.Navigator;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.vecmath.Point3d;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NominatimReverse {


	/**
	 * Base URL that the query parameters are appended to; it is fixed by the constructor.
	 */
	private String serviceEndPoint;

	public NominatimReverse(String serviceEndPoint) {
		this.serviceEndPoint = serviceEndPoint;
	}
	
	/**
	 * Returns a one-element array when the reply holds exactly one addressparts element, and null
	 * otherwise, including after any caught exception.
	 */
	public GeocodedAddress[] getAdressFromCRSCoordinate(Point3d  crs_position) {
		GeocodedAddress[] result = null;
		System.out.println("contacting "+ serviceEndPoint);
		
		// spherical mercator to WGS84
		double lon = crs_position.x/6378137;
		// Inverse projection to radians; for example x = 0, y = 0 gives lon = 0 and lat =
		// 2*atan(1) - π/2 = 0.
		double lat = 2 * Math.atan(Math.exp(crs_position.y/6378137)) - (Math.PI/2);
		
		// Radians to degrees: π/2 becomes 90.
		lon  = lon/Math.PI*180;
		lat  = lat/Math.PI*180;
		
		// addressdetails=1 requests the address breakdown that parseAddressparts reads from the
		// XML reply.
		String getRequest = serviceEndPoint + "?lat="+lat+"&lon="+lon+"&format=xml&zoom=18&addressdetails=1";
		System.out.println("Nominatim getRequest "+ getRequest);
		
		if (Navigator.isVerbose()){
		System.out.println("Nominatim getRequest "+ getRequest);
		}
		
		String errorMessage = "";

		System.out.println("contacting "+ serviceEndPoint);

		InputStream is = null;
		HttpURLConnection connection = null;
		try { 
			URL connectURL = new URL(getRequest);

			connection = (HttpURLConnection) connectURL.openConnection();
			connection.setReadTimeout(60000 /* milliseconds */);
			connection.setConnectTimeout(60000 /* milliseconds */);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("User-Agent", "osg-explorer");

			connection.setDoInput(true);


			// Starts the query
			connection.connect();
			int responseCode = connection.getResponseCode();
			// A non-200 status is turned into an IOException, so it is reported through the "IO
			// Exception" message below.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP error code: " + responseCode);
			}            

			// Get the InputStream.
			is = connection.getInputStream();
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document = builder.parse(is);
	
			
			// Replies with zero or several addressparts elements leave result null.
			NodeList addresspartsArray =  document.getElementsByTagName("addressparts");
				int addresspartsArray_length = addresspartsArray.getLength();

			if (addresspartsArray_length == 1){
				Node addressparts_Node = addresspartsArray.item(0);
				GeocodedAddress geocodedAddress = parseAddressparts(addressparts_Node);
				
				result= new GeocodedAddress[1];
				result[0]=geocodedAddress;
			}
		} catch (ConnectException e1) {
			
			// ConnectException is handled before IOException, its supertype, so a refused
			// connection shows this dialog immediately, leaves errorMessage empty and returns
			// null.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(Navigator.impl);
			alertDialog.setTitle("Connection Error");
			alertDialog.setMessage("no connection to geocoder");

			alertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();
			
		} 
		catch (SocketTimeoutException e){
			// Listed before the IOException handler, because a subclass caught after its supertype
			// would not compile.
			e.printStackTrace();
			errorMessage += "<p>Time Out Exception, Server is not responding</p>";
		}
		catch (IOException  e) {
			e.printStackTrace();
			errorMessage += "<p>IO Exception</p>";
		} 
		catch (ParserConfigurationException e) {
			e.printStackTrace();
			errorMessage += "<p>ParserConfigurationException</p>";
		} 
		catch (SAXException e) {
			e.printStackTrace();
			errorMessage += "<p>SAXException</p>";
		} 
		
		// Close Stream and disconnect HTTP connection.
		finally {
			// A failure while closing is ignored so that the connection is still disconnected.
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
		
		if (!errorMessage.equals("")){
			System.out.println( "\nerrorMessage: " +errorMessage + "\n\n");

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(Navigator.impl);
			alertDialog.setTitle("Error");
			alertDialog.setMessage(errorMessage);

			alertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();
			// Any collected error discards the result, so callers see null.
			result = null;
		}

		return result;
	}

	/**
	 * Builds an address from the direct children of addressparts by element name. Children with
	 * other names, including whitespace text nodes, are skipped. A later child mapped to the same
	 * setter overwrites an earlier one.
	 */
	static GeocodedAddress parseAddressparts(Node addressparts_Node) {
		GeocodedAddress geocodedAddress = new GeocodedAddress();
		
		NodeList childNodes = addressparts_Node.getChildNodes();
		int childNodes_length = childNodes.getLength();
		for (int j = 0; j < childNodes_length; j++) {
			Node childNode = childNodes.item(j);
			
			if ("road".equals(childNode.getNodeName())){
				geocodedAddress.setStreet(childNode.getTextContent());
				
			}
			else if ("suburb".equals(childNode.getNodeName())){
				geocodedAddress.setSuburb(childNode.getTextContent());
			}
			else if ("house_number".equals(childNode.getNodeName())){
				geocodedAddress.setHouseNo(childNode.getTextContent());
			}
			else if ("city_district".equals(childNode.getNodeName())){
				geocodedAddress.setMunicipality(childNode.getTextContent());
			}
					
			else if ("city".equals(childNode.getNodeName())){
				// city, hamlet, village and county all feed the city field, so the last one in
				// document order wins; for example, a county after a city replaces the city name.
				geocodedAddress.setCity(childNode.getTextContent());
			}
			else if ("hamlet".equals(childNode.getNodeName())){
				geocodedAddress.setCity(childNode.getTextContent());
			}
			else if ("village".equals(childNode.getNodeName())){
				geocodedAddress.setCity(childNode.getTextContent());
			}
			else if ("county".equals(childNode.getNodeName())){
				geocodedAddress.setCity(childNode.getTextContent());
			}
			
			else if ("country".equals(childNode.getNodeName())){
				geocodedAddress.setCountry(childNode.getTextContent());
			}
			else if ("state".equals(childNode.getNodeName())){
				geocodedAddress.setCountrySubdivision(childNode.getTextContent());
			}
			else if ("postcode".equals(childNode.getNodeName())){
				geocodedAddress.setZip(childNode.getTextContent());
			}
			else if ("country_code".equals(childNode.getNodeName())){
				geocodedAddress.setCountryCode(childNode.getTextContent());
			}
			else if ("suburb".equals(childNode.getNodeName())){
				geocodedAddress.setSuburb(childNode.getTextContent());
			}
		}
		return geocodedAddress;
	}
	
	/**
	 * Uses the same format as the GeoCoder variant: one bold line and a break per address, or an
	 * empty string when the lookup returns null.
	 */
	public String getAdressFromCRSCoordinateAsHTML(Point3d crs_position) {
		String result = "";

		GeocodedAddress[] addresses  = getAdressFromCRSCoordinate(crs_position);

		if (addresses == null) {
			result = "";
		} else {
			for (GeocodedAddress address: addresses) {
				String text = address.toString(); 
			result = result +"<b>" + text +"</b><br>";
			}
		}
		return result;
	}


}
