// Plain stand-in for Google Maps (play-services-maps): PolylineOptions. Only what this app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Play services class, this stub is not Parcelable and has no geodesic, z-index,
 * visibility or cap settings.
 */
public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<>();
	private float width = 10f;
	private int color = 0xff000000;
	private List<PatternItem> pattern;

	public PolylineOptions() {
	}

	public PolylineOptions addAll(Iterable<LatLng> latLngs) {
		for (LatLng latLng : latLngs) {
			points.add(latLng);
		}
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions pattern(List<PatternItem> pattern) {
		this.pattern = pattern;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public List<PatternItem> getPattern() {
		return pattern;
	}
}
