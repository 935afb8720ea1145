/*
 * Stand-in for the Adwo SDK (com.adwo.adsdk), written from this project's callers; not the real SDK.
 * AdwoAdView: a plain placeholder banner that requests its ad when it is built and answers on the
 * main looper: a received ad when the publisher id it was given is set, a failure when it is empty.
 * Nothing is fetched.
 */
package com.adwo.adsdk;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import standin.sdk.Placeholder;

public class AdwoAdView extends TextView {
	private AdListener adListener;

	public AdwoAdView(Context context, final String pid, boolean testMode, int requestInterval) {
		super(context);
		Placeholder.later(new Runnable() {
			public void run() {
				boolean hasId = pid != null && pid.length() > 0;
				if (hasId) {
					Placeholder.show(AdwoAdView.this, "Adwo", Color.rgb(0xc6, 0x28, 0x28));
				}
				AdListener listener = adListener;
				if (listener == null) {
					return;
				}
				if (hasId) {
					listener.onReceiveAd(AdwoAdView.this);
				} else {
					listener.onFailedToReceiveAd(AdwoAdView.this, ErrorCode.INVALID_PID);
				}
			}
		});
	}

	public void setListener(AdListener adListener) {
		this.adListener = adListener;
	}
}
