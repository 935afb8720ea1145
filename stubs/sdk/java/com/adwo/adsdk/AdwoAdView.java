/*
 * Stand-in for the Adwo SDK (com.adwo.adsdk), written from this project's callers; not the real SDK.
 * AdwoAdView: a plain placeholder banner that requests its ad when it is built and answers on the
 * main looper: a received ad when the publisher id it was given is set, a failure when it is empty.
 * Nothing is fetched.
 */
package com.adwo.adsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdwoAdView extends TextView {
	private AdListener adListener;

	public AdwoAdView(Context context, final String pid, boolean testMode, int requestInterval) {
		super(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				boolean hasId = pid != null && pid.length() > 0;
				if (hasId) {
					setText("Adwo");
					setTextColor(Color.WHITE);
					setBackgroundColor(Color.rgb(0xc6, 0x28, 0x28));
					setGravity(Gravity.CENTER);
					setMinHeight((int) (50 * getResources().getDisplayMetrics().density + 0.5f));
					setClickable(true);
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
