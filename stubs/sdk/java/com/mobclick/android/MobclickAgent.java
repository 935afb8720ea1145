package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MobclickAgent analytics SDK, which can't be had here: it logs each session
 * event the activities report instead of sending it to an analytics service.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}
}
