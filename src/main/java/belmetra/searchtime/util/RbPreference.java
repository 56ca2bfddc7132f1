/*
 * Wraps Android SharedPreferences for typed reads and writes of settings kept in two private
 * preference files. put and getValue use the file named by PREF_NAME, while session_put and
 * getSession use the file named by SESSION. Every call looks the file up again through the shared
 * static context, so an instance must be constructed before any read or write. Writes commit
 * synchronously, and reads return the caller's default when the key is missing or stored under
 * another type.
 */
package belmetra.searchtime.util;

import android.content.Context;
import android.content.SharedPreferences;

public class RbPreference {
	/**
	 * Static, so every instance shares it, and each constructor call replaces the context that all
	 * existing instances use.
	 */
	static Context mContext;
	private final String PREF_NAME = "com.rabiaband.pref";

	/**
	 * Key names for callers. put and getValue accept any string, so these constants are a naming
	 * convention and are not checked.
	 */
	public static final String LOGIN_STATE = "LOGIN_STATE";

	public static final String ISBASKET = "ISBASKET";
	public static final String ORDER_CODE = "ORDER_CODE";
	public static final String BASKET_ORDER = "BASKET_ORDER";

	public static final String CURRENT_ADDRESS = "CURRENT_ADDRESS";
	public static final String FIRST_JOIN = "FIRST_JOIN";

	public final static String VIBRATE = "VIBRATE";

	public static final String COOKIE = "COOKIE";
	public static final String PROFILE_IMG = "PROFILE_IMG";
	public static final String DEVICEID = "DEVICEID";
	
	public final static String PUSH_SATE      = "PUSH_SATE";

	public final static String USER_TYPE = "USER_TYPE";
	public final static String AUTO_LOGIN = "AUTO_LOGIN";
	public final static String USER_NAME = "USER_NAME";
	public final static String USER_PHONENUM = "USER_PHONENUM";
	public final static String USER_EMAIL = "USER_EMAIL";
	public final static String REG_ID = "REG_ID";
	

	public static final String LASTLATITUDE = "LASTLATITUDE";
	public static final String LASTLONGITUDE = "LASTLONGITUDE";
	public static final String LASTADDR = "LASTADDR";

	public static final String PUSH = "PUSH";
	public static final String SOUND = "SOUND";

	/**
	 * Serves both as a key name and as the file name that session_put and getSession open.
	 */
	public static final String SESSION = "SESSION";

	public RbPreference(Context context) {
		mContext = context;
	}

	public void put(String key, String value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key, value);
		// commit writes to storage synchronously, blocking the calling thread until the write
		// finishes.
		edit.commit();
	}

	/**
	 * Writes to the separate SESSION file, so values stored here are visible only through
	 * getSession, not getValue.
	 */
	public void session_put(String key, String value) {
		SharedPreferences sessionpref = mContext.getSharedPreferences(SESSION,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sessionpref.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public void put(String key, boolean value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	public void put(String key, int value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public void put(String key, float value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putFloat(key, value);
		edit.commit();
	}

	public void put(String key, long value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(key, value);
		edit.commit();
	}

	public String getSession(String key, String dftValue) {
		SharedPreferences session = mContext.getSharedPreferences(SESSION,
				Context.MODE_PRIVATE);
		try {
			return session.getString(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}

	public String getValue(String key, String dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		try {
			// Missing keys return dftValue through getString itself, and the catch covers a value
			// stored under another type.
			return pref.getString(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}

	public int getValue(String key, int dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		try {
			// When the key holds a different type, the getter throws ClassCastException, which is
			// caught so the default comes back. For example, after put("PUSH", true),
			// getValue("PUSH", 0) returns 0.
			return pref.getInt(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}

	public boolean getValue(String key, boolean dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		try {
			return pref.getBoolean(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}

	public float getValue(String key, float dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		try {
			return pref.getFloat(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}

	public long getValue(String key, long dftValue) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		try {
			return pref.getLong(key, dftValue);
		} catch (Exception e) {
			return dftValue;
		}
	}

}
