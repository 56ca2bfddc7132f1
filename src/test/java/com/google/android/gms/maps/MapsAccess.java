package com.google.android.gms.maps;

import android.app.Activity;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/** Test-side access to the Maps stand-in's package-visible state: a fragment's map, its markers and lines. */
public final class MapsAccess {
	private MapsAccess() {
	}

	public static GoogleMap map(Activity a, int fragmentId) {
		return ((MapFragment) a.getFragmentManager().findFragmentById(fragmentId)).map;
	}

	public static GoogleMap map(SupportMapFragment f) {
		return f.map;
	}

	public static GoogleMap map(MapFragment f) {
		return f.map;
	}

	public static List<Polyline> polylines(GoogleMap map) {
		return map.polylines;
	}

	public static List<Marker> markers(GoogleMap map) {
		return map.markers;
	}

	/** Plays the host: the user's gesture starts moving the camera (reason 1, REASON_GESTURE) and moves it by update. */
	public static void gesture(GoogleMap map, CameraUpdate update) {
		if (map.onCameraMoveStartedListener != null) {
			map.onCameraMoveStartedListener.onCameraMoveStarted(1);
		}
		map.moveCamera(update);
	}

	/** Plays the host: the user taps a marker. */
	public static boolean tap(GoogleMap map, Marker marker) {
		return map.onMarkerClickListener.onMarkerClick(marker);
	}
}
