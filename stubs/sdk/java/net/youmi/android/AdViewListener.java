/*
 * Stand-in for the Youmi SDK (net.youmi.android), written from this project's callers; not the real SDK.
 * AdViewListener: the callbacks AdView answers its request with.
 */
package net.youmi.android;

public interface AdViewListener {
	void onAdViewSwitchedAd(AdView adView);

	void onConnectFailed(AdView adView);
}
