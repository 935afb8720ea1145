/*
 * Stand-in for the AdLayout BI analytics library (an analytics service, not rebuilt here).
 * Written from its callers in net.prinevan.ad.util.BIInterface: it only logs each event.
 */
package com.menue.sh.adlayoutbi.analytics;

import android.util.Log;

import java.util.Date;

public class AdLayoutBiEvent {
	private static final String TAG = "AdLayoutBi";

	public static void adLaunch(Date launchDate, int launchResult, String adId, String adType,
			int step, String activityName) {
		Log.i(TAG, "launch " + launchDate.getTime() + " result=" + launchResult + " adId=" + adId
				+ " adType=" + adType + " step=" + step + " activity=" + activityName);
	}

	public static void adClick(Date clickDate, String clickUrl, String adId, String adType,
			int step, String activityName) {
		Log.i(TAG, "click " + clickDate.getTime() + " url=" + clickUrl + " adId=" + adId
				+ " adType=" + adType + " step=" + step + " activity=" + activityName);
	}
}
