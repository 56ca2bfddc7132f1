package com.google.android.gms.maps;

import android.app.Activity;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

/** Test-side access to the Maps stand-in's package-visible state: the map of an activity's map fragment. */
public final class MapsAccess {
	private MapsAccess() {
	}

	public static GoogleMap map(Activity a, int fragmentId) {
		return ((MapFragment) a.getFragmentManager().findFragmentById(fragmentId)).map;
	}

	public static List<Marker> markers(GoogleMap map) {
		return map.markers;
	}

	/** Plays the host: the user taps a marker. */
	public static boolean tap(GoogleMap map, Marker marker) {
		return map.onMarkerClickListener.onMarkerClick(marker);
	}
}
