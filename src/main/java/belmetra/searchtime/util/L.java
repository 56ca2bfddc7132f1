package belmetra.searchtime.util;

import android.util.Log;

import belmetra.searchtime.Config;

/**
 * Debug log wrapper around android.util.Log, active only while Config.IS_TEST is true. Safe with
 * null arguments and never throws.
 */
public class L
{
	public static void e(String tag, String msg)
	{
		if (!Config.IS_TEST) {
			return;
		}
		try {
			Log.e(tag == null ? "L" : tag, msg == null ? "null" : msg);
		} catch (Throwable ignored) {
		}
	}
}
