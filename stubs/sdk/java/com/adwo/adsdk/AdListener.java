/*
 * Stand-in for the Adwo SDK (com.adwo.adsdk), written from this project's callers; not the real SDK.
 * AdListener: the callbacks AdwoAdView answers its request with.
 */
package com.adwo.adsdk;

public interface AdListener {
	void onReceiveAd(AdwoAdView adView);

	void onFailedToReceiveAd(AdwoAdView adView, ErrorCode errorCode);
}
