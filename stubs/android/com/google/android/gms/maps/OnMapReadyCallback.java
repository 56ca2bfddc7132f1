// Plain stand-in for Google Maps (play-services-maps): OnMapReadyCallback. Only what this app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
