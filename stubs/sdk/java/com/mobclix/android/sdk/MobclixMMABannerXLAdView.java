/*
 * Stand-in for the Mobclix SDK (com.mobclix.android.sdk), written from this project's callers; not the
 * real SDK. MobclixMMABannerXLAdView: the XL banner, a MobclixAdView.
 */
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixMMABannerXLAdView extends MobclixAdView {
	public MobclixMMABannerXLAdView(Context context) {
		super(context, "Mobclix");
	}
}
