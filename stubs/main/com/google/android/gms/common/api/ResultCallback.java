// Stand-in for Google Play services (com.google.android.gms), which needs the Play services app;
// receives the answer of a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
