/*
 * Stand-in for the AdMob SDK (com.google.ads), written from this project's callers; not the real SDK.
 * AdListener: the callbacks AdView answers a load with.
 */
package com.google.ads;

public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
