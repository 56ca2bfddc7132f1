// Plain stand-in for Google Maps (play-services-maps): Polyline, as GoogleMap.addPolyline returns it.
// Keeps a copy of its options' points, width, colour and pattern.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;
	private final float width;
	private final int color;
	private final List<PatternItem> pattern;

	public Polyline(PolylineOptions options) {
		points = new ArrayList<>(options.getPoints());
		width = options.getWidth();
		color = options.getColor();
		pattern = options.getPattern();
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
