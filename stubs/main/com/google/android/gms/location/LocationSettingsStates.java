// Stand-in for Google Play services (com.google.android.gms), which needs the Play services app;
// only the type is used.
package com.google.android.gms.location;

public class LocationSettingsStates {
}
