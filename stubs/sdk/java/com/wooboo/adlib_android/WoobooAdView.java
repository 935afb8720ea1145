/*
 * Stand-in for the Wooboo SDK (com.wooboo.adlib_android), written from this project's callers; not
 * the real SDK. WoobooAdView: a plain placeholder banner in the colours it is given. It requests its
 * ad when it is built, with the publisher id from the manifest meta-data Wooboo_PID, and answers on
 * the main looper: a received ad when that id is set, a failure when it is empty. Nothing is fetched.
 */
package com.wooboo.adlib_android;

import android.content.Context;
import android.widget.TextView;

import standin.sdk.Placeholder;

public class WoobooAdView extends TextView {
	private AdListener adListener;

	public WoobooAdView(final Context context, final int backgroundColor, final int textColor, boolean testMode,
			int requestInterval, String keywords) {
		super(context);
		Placeholder.later(new Runnable() {
			public void run() {
				String pid = Placeholder.metaData(context, "Wooboo_PID");
				boolean hasId = pid != null && pid.length() > 0;
				if (hasId) {
					Placeholder.show(WoobooAdView.this, "Wooboo", backgroundColor);
					setTextColor(textColor);
				}
				AdListener listener = adListener;
				if (listener == null) {
					return;
				}
				if (hasId) {
					listener.onReceiveAd(WoobooAdView.this);
				} else {
					listener.onFailedToReceiveAd(WoobooAdView.this);
				}
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
}
