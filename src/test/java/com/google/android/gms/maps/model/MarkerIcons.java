package com.google.android.gms.maps.model;

/** Test-side access to the Maps stand-in: the drawable a marker shows. */
public final class MarkerIcons {
	private MarkerIcons() {
	}

	public static int icon(Marker marker) {
		return marker.icon == null ? 0 : marker.icon.resourceId;
	}
}
