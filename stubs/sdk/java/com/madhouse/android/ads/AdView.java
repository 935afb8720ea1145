/*
 * Stand-in for the Smartmad SDK (com.madhouse.android.ads), written from this project's callers; not
 * the real SDK. AdView: a plain placeholder banner that requests its ad when it is built and answers
 * on the main looper: event 1 when AdManager holds an application id and the ad position is set,
 * event 2 when either is empty. Nothing is fetched.
 */
package com.madhouse.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import standin.sdk.Placeholder;

public class AdView extends TextView {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs, int defStyle, final String adPosition, int refreshSeconds,
			int animation, int bannerType, boolean testMode) {
		super(context, attrs, defStyle);
		Placeholder.later(new Runnable() {
			public void run() {
				boolean hasId = AdManager.applicationId != null && AdManager.applicationId.length() > 0
						&& adPosition != null && adPosition.length() > 0;
				if (hasId) {
					Placeholder.show(AdView.this, "Smartmad", Color.rgb(0xad, 0x14, 0x57));
				}
				AdListener listener = adListener;
				if (listener != null) {
					listener.onAdEvent(AdView.this, hasId ? 1 : 2);
				}
			}
		});
	}

	public void setListener(AdListener adListener) {
		this.adListener = adListener;
	}
}
