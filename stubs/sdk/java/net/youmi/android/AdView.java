/*
 * Stand-in for the Youmi SDK (net.youmi.android), written from this project's callers; not the real SDK.
 * AdView: a plain placeholder banner that requests its ad when it is built and answers on the main
 * looper: a switched-in ad when AdManager.init was given an app id and secret, a failed connection
 * when either is empty. Nothing is fetched.
 */
package net.youmi.android;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import standin.sdk.Placeholder;

public class AdView extends TextView {
	private AdViewListener adViewListener;

	public AdView(Activity activity) {
		super(activity);
		Placeholder.later(new Runnable() {
			public void run() {
				boolean hasId = AdManager.appId != null && AdManager.appId.length() > 0
						&& AdManager.appSecret != null && AdManager.appSecret.length() > 0;
				if (hasId) {
					Placeholder.show(AdView.this, "Youmi", Color.rgb(0xe6, 0x51, 0x00));
				}
				AdViewListener listener = adViewListener;
				if (listener == null) {
					return;
				}
				if (hasId) {
					listener.onAdViewSwitchedAd(AdView.this);
				} else {
					listener.onConnectFailed(AdView.this);
				}
			}
		});
	}

	public void setAdViewListener(AdViewListener adViewListener) {
		this.adViewListener = adViewListener;
	}
}
