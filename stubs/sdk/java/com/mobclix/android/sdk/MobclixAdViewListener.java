/*
 * Stand-in for the Mobclix SDK (com.mobclix.android.sdk), written from this project's callers; not the
 * real SDK. MobclixAdViewListener: the callbacks MobclixAdView answers its request with.
 */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	void onSuccessfulLoad(MobclixAdView adView);

	void onFailedLoad(MobclixAdView adView, int errorCode);

	void onAdClick(MobclixAdView adView);

	void onCustomAdTouchThrough(MobclixAdView adView, String url);

	boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode);

	String keywords();

	String query();
}
