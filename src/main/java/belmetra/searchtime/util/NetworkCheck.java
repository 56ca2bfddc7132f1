package belmetra.searchtime.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {
	public static boolean isOnline(Context context) {
		try {
			ConnectivityManager cmi = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The variable named mobile holds the Wi-Fi state. Both CONNECTED and CONNECTING count
			// as online.
			NetworkInfo.State mobile = cmi.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();

			if (mobile == NetworkInfo.State.CONNECTED
					|| mobile == NetworkInfo.State.CONNECTING) {
				return true;
			}

			NetworkInfo.State wimax = cmi.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
			if (wimax == NetworkInfo.State.CONNECTED
					|| wimax == NetworkInfo.State.CONNECTING) {
				return true;
			}
		} catch (NullPointerException e) {
			return false;
		}
		return false;
	}

}
