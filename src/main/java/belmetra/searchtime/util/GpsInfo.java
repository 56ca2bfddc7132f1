package belmetra.searchtime.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the newest last-known location from LocationManager once, at construction. No listener is
 * registered, so nothing needs stopping. With no fix (or no permission) the coordinates are those
 * GPSManager starts with: Seoul City Hall, 37.5665350 / 126.9779690.
 */
public class GpsInfo {
	private static final double DEFAULT_LATITUDE = 37.5665350;
	private static final double DEFAULT_LONGITUDE = 126.9779690;

	private double latitude = DEFAULT_LATITUDE;
	private double longitude = DEFAULT_LONGITUDE;

	public GpsInfo(Context context) {
		Location location = getLastLocation(context);
		if (location != null && !Double.isNaN(location.getLatitude()) && !Double.isNaN(location.getLongitude())) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	private static Location getLastLocation(Context context) {
		if (context == null) {
			return null;
		}
		Location best = null;
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null) {
				return null;
			}
			String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
			for (String provider : providers) {
				Location location = null;
				try {
					location = locationManager.getLastKnownLocation(provider);
				} catch (SecurityException e) {
				} catch (IllegalArgumentException e) {
				}
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (Exception e) {
		}
		return best;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
