/*
 * Resolves typed address text to geocoded candidates through a Nominatim search client. It also
 * resolves a map coordinate back to addresses through a Nominatim reverse client. Each client is
 * built per call from the endpoint strings held here, which the setters can replace before a
 * lookup. Both lookups drop null entries while copying results from a vector into an array.
 * Forward lookup returns the first candidate. Reverse lookup returns the whole array, which the
 * HTML variant renders as bold lines.
 */
package com.fenlatix.services.geocode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.fenlatix.Navigator;

import java.util.Vector;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

public class GeoCoder {

	
	private static final String TAG = "GeoCoder";

	private String nominatimSearchServiceEndPoint = "http://nominatim.openstreetmap.org/search";
	private String nominatimReverseServiceEndPoint = "http://nominatim.openstreetmap.org/reverse";


	/**
	 * Index of the candidate returned by the last forward lookup; it is set to 0 when any
	 * candidate exists and left unchanged otherwise.
	 */
	private int selectedIndex;

	/**
	 * Returns the first non-null search candidate, or null when there is none, in which case one
	 * HTML paragraph is appended to errorMessage, so errorMessage must not be null then.
	 */
	public GeocodedAddress assertAddress(EditText adressTextField, StringBuilder errorMessage) {
		Point2d point = null;
		GeocodedAddress result = null;
		String warningMessage = "";
		
				SearchAddressRequest searchAddressRequest = new SearchAddressRequest();	
				searchAddressRequest.setAdressTextField(adressTextField);
				
				String address = "" + adressTextField.getText();
				
			
				Vector<GeocodedAddress> geocodedAddressTypesTemp = new Vector<GeocodedAddress>();

				if (nominatimSearchServiceEndPoint != null) {

					NominatimSearch nominatim = new NominatimSearch(nominatimSearchServiceEndPoint);
					
					
					// A null response leaves the candidate list empty, which leads to the error
					// branch below.
					GeocodeResponse geocodeResponse = nominatim.search(address);
	
					
					if (geocodeResponse != null) {
						GeocodedAddress[] geocodedAddresses = geocodeResponse.getGeocodedAddresses();
						Log.i(TAG, "assertAddress geocodedAddresses.length " + geocodedAddresses.length);	
						
						for (int j = 0; j < geocodedAddresses.length; j++) {
							GeocodedAddress geocodedAddress = geocodedAddresses[j];
							// Dropping null entries keeps every element of the array built below
							// non-null.
							if (geocodedAddress != null) {
								geocodedAddressTypesTemp.add(geocodedAddress);
							}
						}
					}
				}

		


		int numGeocodedAddressTypesTemp = geocodedAddressTypesTemp.size();

		// The array has exactly the collected size, so with no candidates its length is zero.
		GeocodedAddress[] geocodedAddressTypes = new GeocodedAddress[numGeocodedAddressTypesTemp];
		for (int i = 0; i < numGeocodedAddressTypesTemp; i++) {
			geocodedAddressTypes[i] = geocodedAddressTypesTemp.get(i);
		}
		Log.i(TAG, "assertAddress geocodedAddressTypes.length " + geocodedAddressTypes.length);	


		if (geocodedAddressTypes.length > 0) {

			int numGeocodedAddressTypes = geocodedAddressTypes.length;

			if (numGeocodedAddressTypes > 0) {
				selectedIndex = 0;

				result = geocodedAddressTypes[selectedIndex];

				point = result.getCRSPoint();

				Log.i(TAG, "point " + point);
			}
			// ADDRESS_NOT_FOUND
			else {
				warningMessage += "ADDRESS_NOT_FOUND</p>";
			}
		}
		// ERROR
		else {
			// point is still null here, so the appended text reads "point = null".
			errorMessage.append("<p>OpenLSGeocoder.assertAddress point = " + point + "</p>");
		}

		if (!warningMessage.equals("")) {

			// setup the alert builder
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(Navigator.impl);
			alertDialog.setTitle("Warning");
			alertDialog.setMessage(warningMessage);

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

		return result;
	}


	/**
	 * Returns the non-null addresses for the coordinate, or an empty array when the reverse client
	 * gives null or the search endpoint is null; the coordinate is passed unconverted to the
	 * reverse client.
	 */
	public GeocodedAddress[] getAdressFromCRSCoordinate(Point3d crs_position) {

		Vector<GeocodedAddress> addressesTemp = new Vector<GeocodedAddress>();

		if (nominatimSearchServiceEndPoint != null) {

			NominatimReverse nominatimReverse = new NominatimReverse(nominatimReverseServiceEndPoint);


			GeocodedAddress[] addresses = nominatimReverse.getAdressFromCRSCoordinate(crs_position);

			if (addresses != null) {

				for (int i = 0; i < addresses.length; i++) {
					GeocodedAddress addressType = addresses[i];
					if (addressType != null) {
						addressesTemp.add(addressType);
					}
				}
			}
		}

		int numAddressesTemp = addressesTemp.size();

		GeocodedAddress[] result = new GeocodedAddress[numAddressesTemp];
		for (int i = 0; i < numAddressesTemp; i++) {
			result[i] = addressesTemp.get(i);
		}

		return result;
	}

	/**
	 * Each address becomes one bold line plus a break, so two addresses A and B give
	 * "<b>A</b><br><b>B</b><br>", and an empty array gives "".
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

	public String getNominatimSearchServiceEndPoint() {
		return nominatimSearchServiceEndPoint;
	}

	public void setNominatimSearchServiceEndPoint(
			String nominatimSearchServiceEndPoint) {
		this.nominatimSearchServiceEndPoint = nominatimSearchServiceEndPoint;
	}

	public void setNominatimReverseServiceEndPoint(String nominatimReverseServiceEndPoint) {
		this.nominatimReverseServiceEndPoint = nominatimReverseServiceEndPoint;
	}
	
	public String getNominatimReverseServiceEndPoint() {
		return nominatimReverseServiceEndPoint;
	}


}
