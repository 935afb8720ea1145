/*
 * Stand-in for the Smartmad SDK (com.madhouse.android.ads), written from this project's callers; not
 * the real SDK. AdManager: keeps the application id that AdView's requests are made with.
 */
package com.madhouse.android.ads;

import android.content.Context;

public class AdManager {
	static String applicationId;

	public static void setApplicationId(Context context, String applicationId) {
		AdManager.applicationId = applicationId;
	}
}
