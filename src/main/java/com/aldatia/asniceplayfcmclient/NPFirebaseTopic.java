/*
 * Subscribes or unsubscribes this device to a named Firebase Cloud Messaging topic and logs the
 * request.
 */
package com.aldatia.asniceplayfcmclient;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

public class NPFirebaseTopic {

	private static final String TAG = "NPFirebaseTopic";

	public static void subscribeToTopic(String Topic) {
		// The returned task is not awaited, so the log line records the request, not its outcome.
		FirebaseMessaging.getInstance().subscribeToTopic(Topic);
		Log.i(TAG, "subscribeToTopic Topic = " + Topic);
	}

	public static void unsubscribeFromTopic(String Topic) {
		FirebaseMessaging.getInstance().unsubscribeFromTopic(Topic);
		Log.i(TAG, "unsubscribeFromTopic Topic = " + Topic);
	}
}
