// Stand-in for Google Play services (com.google.android.gms), which needs the Play services app;
// the stand-in's settings check does not read the request.
package com.google.android.gms.location;

public class LocationSettingsRequest {

	public static class Builder {
		public Builder addLocationRequest(LocationRequest request) {
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest();
		}
	}
}
