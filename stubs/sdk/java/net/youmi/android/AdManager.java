/*
 * Stand-in for the Youmi SDK (net.youmi.android), written from this project's callers; not the real SDK.
 * AdManager: keeps the app id and secret that AdView's requests are made with.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {
	static String appId;
	static String appSecret;

	public static void init(Context context, String appId, String appSecret, int requestInterval, boolean testMode) {
		AdManager.appId = appId;
		AdManager.appSecret = appSecret;
	}
}
