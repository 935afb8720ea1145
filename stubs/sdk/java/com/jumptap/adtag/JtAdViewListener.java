/*
 * Stand-in for the Jumptap SDK (com.jumptap.adtag), written from this project's callers; not the real
 * SDK. JtAdViewListener: the callbacks JtAdView answers its request with.
 */
package com.jumptap.adtag;

public interface JtAdViewListener {
	void onNewAd(JtAdView adView, int adId, String adContent);

	void onNoAdFound(JtAdView adView, int adId);

	void onAdError(JtAdView adView, int adId, int errorCode);

	void onFocusChange(JtAdView adView, int adId, boolean hasFocus);

	void onInterstitialDismissed(JtAdView adView, int adId);
}
