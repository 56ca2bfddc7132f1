// Plain stand-in for Google Maps (play-services-maps): Dot, a polyline pattern item.
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {
	public Dot() {
	}
}
