/*
 * Stand-in for the AppFlood SDK (com.papaya.cross.promotion), written from this project's callers; not
 * the real SDK. BannerAdView: a plain placeholder banner, shown on the main looper once the view is
 * built when the current CrossPromotion holds both keys, and left blank when either is empty. The
 * banner tells nobody of its load. Nothing is fetched.
 */
package com.papaya.cross.promotion;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import standin.sdk.Placeholder;

public class BannerAdView extends TextView {
	public BannerAdView(Context context, int bannerType, boolean autoShow) {
		super(context);
		Placeholder.later(new Runnable() {
			public void run() {
				CrossPromotion session = CrossPromotion.current;
				if (session != null && session.hasKeys()) {
					Placeholder.banner(BannerAdView.this, "AppFlood", Color.rgb(0x55, 0x8b, 0x2f));
				}
			}
		});
	}
}
