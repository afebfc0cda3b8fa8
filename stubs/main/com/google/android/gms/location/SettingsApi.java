// Stand-in for Google Play services (com.google.android.gms), which needs the Play services app;
// the settings are satisfied when Android's GPS provider is enabled, else they need a resolution.
package com.google.android.gms.location;

import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

	public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
		boolean gpsEnabled = FusedLocationProviderApi.locationManager(client).isProviderEnabled(LocationManager.GPS_PROVIDER);
		int statusCode = gpsEnabled ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
		return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(statusCode)));
	}
}
