/*
 * Reads the id on a new thread and hands it to the stored listener; setAdIdListener must run
 * first, because the thread uses both fields.
 */
package com.aldatia.thirdpay;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id, which Google Play services give only off the main thread.
 */
public class NPTPUtil {

	public interface OnAdIdListener {
		/** Called on the worker thread that read the id; adId is null when it could not be read. */
		void onFinish(String adId);
	}

	private Activity activity;
	private OnAdIdListener listener;

	public void setAdIdListener(Activity activity, OnAdIdListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void getAdId() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String adId = null;
				try {
					adId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
				} catch (Exception e) {
					NPTPLog.e("getAdId Exception : " + e.toString());
				}
				listener.onFinish(adId);
			}
		}).start();
	}
}
