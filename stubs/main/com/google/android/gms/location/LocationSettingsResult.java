// Stand-in for Google Play services (com.google.android.gms), which needs the Play services app;
// the answer of the settings check.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class LocationSettingsResult {

	private final Status status;

	public LocationSettingsResult(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

	public LocationSettingsStates getLocationSettingsStates() {
		return new LocationSettingsStates();
	}
}
