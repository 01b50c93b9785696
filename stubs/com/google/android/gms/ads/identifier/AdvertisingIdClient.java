/*
 * STAND-IN for Google Play services' advertising id client (an ad service, not rebuilt): one random
 * id per process. Not in the jar: a game brings Google Play services.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

	private static final Info INFO = new Info(UUID.randomUUID().toString());

	/**
	 * Never fails; Google Play services refuse this call on the main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		return INFO;
	}

	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
