// Stand-in for the Torroza SDK's TorrozaLog (the SDK is an ad service, not in this repository):
// writes to android.util.Log.
package com.torroza.android;

import android.util.Log;

public class TorrozaLog {
	private static final String TAG = "Torroza";

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void w(String position, String msg) {
		Log.w(TAG, position + ": " + msg);
	}
}
