/*
 * Stand-in for the AppFlood SDK (com.papaya.cross.promotion), written from this project's callers; not
 * the real SDK. CrossPromotion: the app's session with the network, holding its app key and secret key
 * until destroy; BannerAdView shows its ad with them. Nothing is connected.
 */
package com.papaya.cross.promotion;

import android.content.Context;

public class CrossPromotion {
	static CrossPromotion current;

	final String appKey;
	final String secretKey;

	public CrossPromotion(Context context, String appKey, String secretKey, int adType) {
		this.appKey = appKey;
		this.secretKey = secretKey;
		current = this;
	}

	/** The placeholder never changes, so there is nothing to refresh. */
	public void setAutoFresh(boolean autoFresh) {
	}

	public void destroy() {
		if (current == this) {
			current = null;
		}
	}

	boolean hasKeys() {
		return appKey != null && appKey.length() > 0 && secretKey != null && secretKey.length() > 0;
	}
}
