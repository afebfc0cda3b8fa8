package com.fenlatix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Runs the chain connect, permission check, settings check, location updates, with each step
 * started from the previous step's callback. Positions go to the navigator in radians.
 */
public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult> {

	private static String TAG = "LocationTracker";

	/**
	 * onActivityResult acts only on this code and ignores all others.
	 */
	final int REQUEST_CHECK_LOCATION_SETTINGS = 44;

	private boolean isGPSEnabled = false;

	private boolean isNetworkEnabled = false;

	private boolean canGetLocation = false;

	private Location gpsLocation;
	private Location networkLocation;
	private Location bestLocation;

	private Navigator navigator;

	// The minimum distance to change Updates in meters
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0.1f;

	// The minimum time beetwen updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 1;

	// Permissions request identifier
	private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 33;

	// Declaring a Location Manager
	protected LocationManager locationManager;

	private GoogleApiClient mGoogleApiClient;

	private LocationRequest mLocationRequest;

	public LocationTracker(Navigator navigator) {
		Log.i(TAG, "constructor");
		this.navigator = navigator;

		// The same request drives both the settings check and the updates, so changing its
		// interval or priority changes what the settings check demands. Updates come about every
		// 1000 ms and never faster than 500 ms.
		mLocationRequest = new LocationRequest();
		// Requested interval in milliseconds
		mLocationRequest.setInterval(1000);

		// Declaring the intervals in which events will be received at the fastest possible time, milliseconds
		mLocationRequest.setFastestInterval(500);

		// Priority.PRIORITY_HIGH_ACCURACY request a location with maximum accuracy, and may cause additional battery consumption
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		mGoogleApiClient = new GoogleApiClient.Builder(navigator)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API) 
		.build();
	}

	/**
	 * Nothing else starts until this connects, because onConnected begins the permission check.
	 */
	public void connectGoogleApiClient() {
		Log.i(TAG, "connectGoogleApiClient");
		if (mGoogleApiClient != null) 
			mGoogleApiClient.connect();
	}

	// ConnectionCallbacks
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "onConnected");
		// The permission check waits for the connection because the settings check and the updates
		// both use mGoogleApiClient.
		checkLocationPermissions();
	}

	// ConnectionCallbacks
	@Override
	public void onConnectionSuspended(int cause) {
		Log.e(TAG, "onConnectionSuspended i " + cause);
	}

	// OnConnectionFailedListener
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.e(TAG, "onConnectionFailed connectionResult " + connectionResult);
	}

	private void checkLocationPermissions() {
		Log.i(TAG, "checkLocationPermissions");
		// check for permissions to use location 
		int status = ActivityCompat.checkSelfPermission(navigator, Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityCompat.checkSelfPermission(navigator, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Only the fine location result decides. When a rationale should be shown, no request is
		// made, only a toast appears, and location stays off.
		if (status != PackageManager.PERMISSION_GRANTED) {
			Log.i(TAG, "checkSelfPermission not okay"); // PackageManager.PERMISSION_DENIED (-1)
			if(ActivityCompat.shouldShowRequestPermissionRationale(navigator, Manifest.permission.ACCESS_FINE_LOCATION)) {
				Log.i(TAG, "checkSelfPermission shouldShowRequestPermissionRationale");
				navigator.showToastOnUiThread("Permission denied. Switching off location services");
			}
			else {
				Log.i(TAG, "checkSelfPermission !shouldShowRequestPermissionRationale");
				// The answer comes back through onRequestPermissionsResult with this code.
				ActivityCompat.requestPermissions(navigator, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_ACCESS_FINE_LOCATION);
			}
		} else {
			Log.i(TAG, "checkLocationPermissions checkSelfPermission okay"); // PackageManager.PERMISSION_GRANTED (0)
			
			checkLocationSettings();
		}
	}

	private void checkLocationSettings() {
		Log.i(TAG, "checkLocationSettings");
		
		// Check whether the device location settings satisfy the location request.
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
		LocationSettingsRequest locationSettingsRequest = builder.build();

		// Check whether location settings are satisfied; the answer arrives in onResult().
		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, locationSettingsRequest);
		// This class is the callback, so onResult continues the chain.
		result.setResultCallback(this);
	}

	// ResultCallback
	@Override
	public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
		Log.i(TAG, "onResult");
		final Status status = locationSettingsResult.getStatus();
		final LocationSettingsStates LS = locationSettingsResult.getLocationSettingsStates();
		// Status codes other than these three are ignored, which leaves updates off.
		switch (status.getStatusCode()) {
		case LocationSettingsStatusCodes.SUCCESS:
			Log.i(TAG, "onResult LocationSettingsStatusCodes.SUCCESS");
			// All location settings are satisfied. The client can get location updates.
			readLastLocationAndStartLocationUpdates();
			break;
		// The dialog's answer returns through onActivityResult with
		// REQUEST_CHECK_LOCATION_SETTINGS. If the dialog cannot be sent, the exception is
		// swallowed and nothing more happens.
		case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
			Log.i(TAG, "onResult LocationSettingsStatusCodes.RESOLUTION_REQUIRED");
			// Location settings are not satisfied. But could be fixed by showing the user a dialog.
			try {
				// Show the dialog by calling startResolutionForResult(),
				// and check the result in onActivityResult().
				status.startResolutionForResult(navigator, REQUEST_CHECK_LOCATION_SETTINGS);
			} catch (IntentSender.SendIntentException e) {
				// Ignore the error.
			}
			break;
		case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
			Log.i(TAG, "onResult LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");
			// Location settings are not satisfied. However, we have no way to fix the settings so we won't show the dialog.
			navigator.showToastOnUiThread("Location settings unavailable");
			Log.e(TAG, "onResult Location settings unavailable");
			break;
		}
	}
	
	/**
	 * Shows the last known position at once, so the map need not wait for the first update. When
	 * no position is known, only the updates are requested.
	 */
	private void readLastLocationAndStartLocationUpdates() {
		Log.i(TAG, "readLastLocationAndStartLocationUpdates");
		Location mLastLocation = getLastLocation();
		if(mLastLocation != null) {
			// Converts degrees to radians, e.g. latitude 45° gives π/4 ≈ 0.785.
			double latitude = mLastLocation.getLatitude() / 180.0 * Math.PI;
			double longitude = mLastLocation.getLongitude() / 180.0 * Math.PI;
			double bearing = mLastLocation.getBearing() / 180.0 * Math.PI;
			double accuracy = mLastLocation.getAccuracy();
			// A bearing of 270° becomes 3π/2 and then -π/2, so bearing lies in (-π, π]. A location
			// without a bearing reports 0.
			if(bearing > Math.PI) // Now Q1 and Q2 are right, but Q3 and Q4 need to be converted
				bearing -= Math.PI*2;
			navigator.setCurrentLocation(latitude, longitude, bearing, accuracy);
		}
		// Request location updates to be delivered to onLocationChanged().
		try {
			// Throws SecurityException if the permission is missing. The exception is only
			// printed, so no updates arrive.
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	
	// Receives the result of the location settings dialog started in onResult()
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		switch (requestCode) {
			case REQUEST_CHECK_LOCATION_SETTINGS:
				// Any other result, including a cancelled dialog, leaves updates off.
				if (resultCode == Activity.RESULT_OK) {
					Log.i(TAG, "onActivityResult RESULT_OK");
					// All required changes were successfully made
					readLastLocationAndStartLocationUpdates();
					navigator.showToastOnUiThread("Location enabled");
				} else {
					Log.e(TAG, "onActivityResult !RESULT_OK");
					// The user was asked to change settings, but chose not to
					navigator.showToastOnUiThread("Location disabled");
				}
				break;
		}
	}

	// needed for LocationListener
	@Override
	public void onLocationChanged(Location location) {
		Log.i(TAG, "onLocationChanged " + location);
		// Fused fixes are stored in gpsLocation. A fix from any other provider changes neither
		// field, but the best choice below is still recomputed and sent.
		if(location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
			networkLocation = location;
		else if(location.getProvider().equals(LocationManager.GPS_PROVIDER))
			gpsLocation = location;
		// Fused provider locations are treated like GPS locations
		else if(location.getProvider().equals("fused"))
			gpsLocation = location;

		// geplottet in Navi wird bestLocation
		if(networkLocation != null && gpsLocation != null) {
			// Within 10000 ms of each other, the smaller accuracy radius wins. For example, GPS at
			// t=5000 ms with 8 m and network at t=12000 ms with 30 m are 7000 ms apart, so GPS is
			// used. When the fixes are farther apart, the newer one wins.
			if(Math.abs(networkLocation.getTime() - gpsLocation.getTime()) < 10000) {
				// 10 seconds is the acceptable time difference; use the more accurate location
				if(gpsLocation.getAccuracy() < networkLocation.getAccuracy())
					bestLocation = gpsLocation;
				else
					bestLocation = networkLocation;
			}
			else {
				// Otherwise use the newer location
				if(gpsLocation.getTime() > networkLocation.getTime())
					bestLocation = gpsLocation;
				else
					bestLocation = networkLocation;
			}
		} else if(gpsLocation!= null)
			bestLocation = gpsLocation;
		else if(networkLocation != null)
			bestLocation = networkLocation;
		// Until any fix arrives, the navigator receives all zeros.
		double latitude = 0, longitude = 0, bearing = 0, accuracy = 0;
		if(bestLocation != null) {
			latitude = bestLocation.getLatitude() / 180 * Math.PI;
			longitude = bestLocation.getLongitude() / 180 * Math.PI;
			bearing = bestLocation.getBearing() / 180 * Math.PI;
			accuracy = bestLocation.getAccuracy();
			// "Bearing is guaranteed to be in the range (0.0, 360.0] if the device has a bearing."
			if(bearing > Math.PI) // Now Q1 and Q2 are right, but Q3 and Q4 need to be converted
				bearing -= Math.PI*2;
		}
		navigator.setCurrentLocation(latitude, longitude, bearing, accuracy);
	}

	// Receives the result of the permission request started in checkLocationPermissions()
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		Log.i(TAG, "onRequestPermissionsResult");
		// If request is cancelled, the result arrays are empty
		switch (requestCode) {
			case MY_PERMISSIONS_ACCESS_FINE_LOCATION: {
				// A cancelled request gives an empty grantResults, which counts as denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.i(TAG, "onRequestPermissionsResult grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED");
					// permission granted
					checkLocationSettings();
				} else {
					Log.i(TAG, "onRequestPermissionsResult permission denied, boo! Disable the functionality that depends on this permission.");
					// User does not want permission
					navigator.showToastOnUiThread("Permission denied. Switching off location services");
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Builds and shows the dialog on the calling thread, so it must be called from the UI thread.
	 * Its only button closes it.
	 */
	public void showLocationSettingsNotification() {
		Log.i(TAG, "showLocationSettingsNotification");
		// Create the Alert dialog
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(navigator);
		Resources res = Navigator.impl.getResources();
		// Set the Alert Dialog Title
		alertDialog.setTitle(res.getString(R.string.gps_settings));
		// Set the Alert Dialog Message
		alertDialog.setMessage(res.getString(R.string.gps_not_enabled));

		alertDialog.setNegativeButton(res.getString(R.string.close),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		alertDialog.show();
	}
	
	/* Returns the last known location from the fused location provider, or null
	 */
	public Location getLastLocation() {
		Log.i(TAG, "getLastLocation");
		Location mLastLocation = null;
		try {
			// Returns null when no location is known, and also when a SecurityException is thrown.
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
        return mLastLocation;
	}
	
	public void disconnectGoogleApiClient() {
		Log.i(TAG, "disconnectGoogleApiClient");
		if (mGoogleApiClient != null) 
			mGoogleApiClient.disconnect();
	}

}
