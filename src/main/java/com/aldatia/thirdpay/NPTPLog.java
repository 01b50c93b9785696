/*
 * Gates Android logging on one process-wide flag that d and i check on every call, so a change
 * takes effect at once.
 */
package com.aldatia.thirdpay;

import android.util.Log;

/**
 * The library's log: d and i write only in debug mode (NPThirdPayParams.isDebugMode), e always.
 */
public class NPTPLog {

	private static final String TAG = "NPThirdPay";

	private static boolean debugMode = false;

	public static void SetDebugMode(boolean isDebug) {
		debugMode = isDebug;
	}

	public static void d(String msg) {
		if (debugMode) {
			// String.valueOf turns a null message into the text "null" before it reaches Log.
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (debugMode) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
