// Plain stand-in for Google Maps (play-services-maps): Marker, as GoogleMap.addMarker returns it.
// Keeps its position and icon in memory.
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng position;
	BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor descriptor) {
		icon = descriptor;
	}
}
