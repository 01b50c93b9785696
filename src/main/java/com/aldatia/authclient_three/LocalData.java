/*
 * Reads three keys from the app's private preferences file through one helper that supplies a
 * fallback; nothing here writes them.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Context;

/**
 * What the game's login stored in the SharedPreferences file "DATA", the file in which
 * AldaTiaThirdPay finds the Google Play login. Values are kept as plain text, so the callers' flag
 * changes nothing here; each getter gives "" when nothing is stored, the language "0" (en_US).
 */
public class LocalData {

	/**
	 * AldaTiaThirdPayTest writes its login values into a file of this same name, so the two names
	 * must stay equal.
	 */
	private static final String PREFS = "DATA";

	public static final String NP_LANGUAGE = "npLanguage";
	public static final String OPEN_ID = "npOpenID";
	public static final String FB_OPEN_ID = "npFBOpenID";

	/** The language as a digit 0-4: en_US, zh_TW, zh_CN, ko_KR, ja_JP. */
	public static String getNPLanuage(Context context, boolean flag) {
		return read(context, NP_LANGUAGE, "0");
	}

	public static String getOpenID(Context context, boolean flag) {
		return read(context, OPEN_ID, "");
	}

	public static String getFBOpenID(Context context, boolean flag) {
		return read(context, FB_OPEN_ID, "");
	}

	private static String read(Context context, String key, String none) {
		String value = context.getSharedPreferences(PREFS, Activity.MODE_PRIVATE)
				.getString(key, none);
		// The default only covers a missing key; this check also turns a null into the fallback,
		// so callers never get null, only a stored string or the fallback.
		return value == null ? none : value;
	}
}
