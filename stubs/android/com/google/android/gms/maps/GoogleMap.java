// Plain stand-in for Google Maps (play-services-maps): GoogleMap. Draws nothing; it keeps its markers,
// polylines, listeners and camera position in memory so that tests can read them. Nothing is fired
// by itself: a test calls the stored listeners directly.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnCameraMoveStartedListener {
		void onCameraMoveStarted(int reason);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	final List<Marker> markers = new ArrayList<>();
	final List<Polyline> polylines = new ArrayList<>();
	OnCameraMoveStartedListener onCameraMoveStartedListener;
	OnMarkerClickListener onMarkerClickListener;
	boolean myLocationEnabled;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
	private final UiSettings uiSettings = new UiSettings();

	public GoogleMap() {
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public final Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	/** Removes all markers and polylines; listeners and the camera stay. */
	public final void clear() {
		markers.clear();
		polylines.clear();
	}

	public final void moveCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
	}

	/** Moves at once (no animation), then reports the end to the callback. */
	public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		cameraPosition = update.applyTo(cameraPosition);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public final CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
		onCameraMoveStartedListener = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public final void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public final boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}
}
