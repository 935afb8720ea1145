/*
 * Stand-in for the InMobi SDK (com.inmobi.androidsdk), written from this project's callers; not the
 * real SDK. IMAdListener: the callbacks IMAdView answers a load with.
 */
package com.inmobi.androidsdk;

public interface IMAdListener {
	void onAdRequestCompleted(IMAdView adView);

	void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode);

	void onShowAdScreen(IMAdView adView);

	void onDismissAdScreen(IMAdView adView);

	void onLeaveApplication(IMAdView adView);
}
