package com.torroza.android;

/**
 * Receive notification if an ad request successfully returns an ad or fails
 * to return an ad.
 */
public interface TorrozaListener {

	/**
	 * Called when an ad is received by the application.
	 */
	void onReceiveAd(TorrozaBaseAdView adView);

	/**
	 * Called when an ad request fails.
	 */
	void onFailedToReceiveAd(TorrozaBaseAdView adView);
}
