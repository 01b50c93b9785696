/*
 * STAND-IN for Firebase Cloud Messaging's client, which is served only as an Android archive that
 * needs the Firebase runtime, a merged manifest and Google Play services. It keeps the set of
 * subscribed topics in memory and logs each change; no message is ever received. Not in the jar:
 * a game brings the real client.
 */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {

	private static final String TAG = "FirebaseMessaging";
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	private final Set<String> topics = new TreeSet<>();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	/**
	 * Acts at once and returns nothing; the real client returns a Task.
	 */
	public synchronized void subscribeToTopic(String topic) {
		topics.add(topic);
		Log.i(TAG, "subscribed " + topic + ", topics " + topics);
	}

	public synchronized void unsubscribeFromTopic(String topic) {
		topics.remove(topic);
		Log.i(TAG, "unsubscribed " + topic + ", topics " + topics);
	}
}
