/*
 * Stand-in for the InMobi SDK (com.inmobi.androidsdk), written from this project's callers; not the
 * real SDK. IMAdView: a plain placeholder banner. loadNewAd answers on the main looper: a completed
 * request when the app id it was given is set, a failed one when it is empty. Nothing is fetched.
 */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import standin.sdk.Placeholder;

public class IMAdView extends TextView {
	private final String appId;
	private IMAdListener adListener;

	public IMAdView(Activity activity, int adSize, String appId) {
		super(activity);
		this.appId = appId;
	}

	/** The placeholder never changes, so there is nothing to refresh. */
	public void setRefreshInterval(int seconds) {
	}

	/** The stand-in's load reads no request settings. */
	public void setIMAdRequest(IMAdRequest adRequest) {
	}

	public void setIMAdListener(IMAdListener adListener) {
		this.adListener = adListener;
	}

	public void loadNewAd() {
		Placeholder.later(new Runnable() {
			public void run() {
				boolean hasId = appId != null && appId.length() > 0;
				if (hasId) {
					Placeholder.banner(IMAdView.this, "InMobi", Color.rgb(0x01, 0x57, 0x9b));
				}
				IMAdListener listener = adListener;
				if (listener == null) {
					return;
				}
				if (hasId) {
					listener.onAdRequestCompleted(IMAdView.this);
				} else {
					listener.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.INVALID_APP_ID);
				}
			}
		});
	}
}
