/*
 * Stand-in for the Wooboo SDK (com.wooboo.adlib_android), written from this project's callers; not
 * the real SDK. AdListener: the callbacks WoobooAdView answers its request with.
 */
package com.wooboo.adlib_android;

public interface AdListener {
	void onReceiveAd(Object adView);

	void onFailedToReceiveAd(Object adView);

	void onPlayFinish();
}
