/*
 * Stand-in for the AdMob SDK (com.google.ads), written from this project's callers; not the real SDK.
 * AdView: a plain placeholder banner. loadAd answers on the main looper, as the real load would:
 * a received ad when the ad unit id is set, a failure when it is empty. Nothing is fetched.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.sdk.Placeholder;

public class AdView extends FrameLayout implements Ad {
	private final AdSize adSize;
	private final String adUnitId;
	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		Placeholder.later(new Runnable() {
			public void run() {
				boolean hasId = adUnitId != null && adUnitId.length() > 0;
				if (hasId) {
					TextView banner = Placeholder.banner(new TextView(getContext()), "AdMob", Color.rgb(0x1a, 0x73, 0xe8));
					float scale = getResources().getDisplayMetrics().density;
					addView(banner, new LayoutParams((int) (adSize.width * scale + 0.5f), (int) (adSize.height * scale + 0.5f), Gravity.CENTER));
				}
				// The listener is read when the answer comes, so one set after loadAd is answered too.
				AdListener listener = adListener;
				if (listener == null) {
					return;
				}
				if (hasId) {
					listener.onReceiveAd(AdView.this);
				} else {
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
				}
			}
		});
	}
}
