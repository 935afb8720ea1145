/*
 * Logs under one tag: info messages print only after setDebug(true), while error messages always
 * print.
 */
package net.prinevan.ad.util;

import android.util.Log;

public class AdLayoutLog {
	public static final String TAG = "AdLayout";
	private static boolean DEBUG = false;

	public static final void setDebug(boolean debug) {
		DEBUG = debug;
	}

	public static final void i(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	public static final void e(String msg) {
		Log.e(TAG, msg);
	}
}
