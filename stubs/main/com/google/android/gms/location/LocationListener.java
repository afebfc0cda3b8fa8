// Stand-in for Google Play services (com.google.android.gms), which needs the Play services app;
// receives the positions FusedLocationApi hands on from Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
