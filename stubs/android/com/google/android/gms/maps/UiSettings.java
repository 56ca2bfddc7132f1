// Plain stand-in for Google Maps (play-services-maps): UiSettings. Keeps the flags in memory.
package com.google.android.gms.maps;

/**
 * Flags are only stored here; the real UiSettings shows or hides the map's controls.
 */
public final class UiSettings {
	private boolean myLocationButtonEnabled = true;
	private boolean compassEnabled = true;
	private boolean mapToolbarEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}

	public boolean isMapToolbarEnabled() {
		return mapToolbarEnabled;
	}
}
