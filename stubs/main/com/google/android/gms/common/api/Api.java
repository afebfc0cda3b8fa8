// Stand-in for Google Play services (com.google.android.gms), which needs the Play services app;
// the type of LocationServices.API.
package com.google.android.gms.common.api;

public class Api {
}
