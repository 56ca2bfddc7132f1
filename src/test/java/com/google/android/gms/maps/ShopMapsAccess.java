package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/** Test-side access to the Maps stand-in's package-visible state, for the shop map and route tests. */
public final class ShopMapsAccess {
	private ShopMapsAccess() {
	}

	public static GoogleMap map(SupportMapFragment f) {
		return f.map;
	}

	public static GoogleMap map(MapFragment f) {
		return f.map;
	}

	public static List<Marker> markers(GoogleMap map) {
		return map.markers;
	}

	public static List<Polyline> polylines(GoogleMap map) {
		return map.polylines;
	}
}
