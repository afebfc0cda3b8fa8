// Stand-in for Google Play services (com.google.android.gms), which needs the Play services app;
// hands on to Android's LocationManager, GPS provider. Both calls throw SecurityException without
// the location permission, as LocationManager does.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	public Location getLastLocation(GoogleApiClient client) {
		return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	// positions reach the listener on the main looper until the client disconnects
	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		android.location.LocationListener handOn = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, handOn, Looper.getMainLooper());
		client.addLocationUpdates(handOn);
	}

	static LocationManager locationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
