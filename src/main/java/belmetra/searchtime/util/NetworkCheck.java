/*
 * Reports whether the device has a Wi-Fi or mobile connection that is connected or connecting,
 * checking Wi-Fi first and returning as soon as either one qualifies.
 */
package belmetra.searchtime.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {
	public static boolean isOnline(Context context) {
		try {
			ConnectivityManager cmi = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Both CONNECTED and CONNECTING count as online.
			NetworkInfo.State wifi = cmi.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();

			if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				return true;
			}

			NetworkInfo.State mobile = cmi.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
			if (mobile == NetworkInfo.State.CONNECTED
					|| mobile == NetworkInfo.State.CONNECTING) {
				return true;
			}
		} catch (NullPointerException e) {
			// getNetworkInfo can return null for a network type the device does not support, and
			// the resulting NullPointerException is turned into false here.
			return false;
		}
		return false;
	}

}
