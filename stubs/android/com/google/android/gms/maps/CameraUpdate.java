// Plain stand-in for Google Maps (play-services-maps): CameraUpdate, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	/** null keeps the current zoom. */
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		LatLng t = target != null ? target : current.target;
		float z = zoom != null ? zoom : current.zoom;
		return new CameraPosition(t, z, current.tilt, current.bearing);
	}
}
