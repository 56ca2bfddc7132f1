// Plain stand-in for Google Maps (play-services-maps): PatternItem, the base of Dot.
package com.google.android.gms.maps.model;

public class PatternItem {
	PatternItem() {
	}
}
