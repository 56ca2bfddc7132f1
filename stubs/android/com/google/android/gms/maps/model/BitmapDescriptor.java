// Plain stand-in for Google Maps (play-services-maps): BitmapDescriptor. Remembers the drawable
// resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
