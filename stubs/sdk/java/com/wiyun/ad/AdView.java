/*
 * Stand-in for the Wiyun SDK (com.wiyun.ad), written from this project's callers; not the real SDK.
 * AdView: a plain placeholder banner. requestAd answers on the main looper: a loaded ad when the
 * resource id is set, a failed load when it is empty. Nothing is fetched.
 */
package com.wiyun.ad;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import standin.sdk.Placeholder;

public class AdView extends TextView {
	public interface AdListener {
		void onAdLoaded();

		void onAdLoadFailed();

		void onAdClicked();

		void onAppDownloaded();

		void onAppDownloadFailed();

		void onExitButtonClicked();

		void onMiniSiteClosed();
	}

	private String resId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void requestAd() {
		Placeholder.later(new Runnable() {
			public void run() {
				boolean hasId = resId != null && resId.length() > 0;
				if (hasId) {
					Placeholder.show(AdView.this, "Wiyun", Color.rgb(0x6a, 0x1b, 0x9a));
				}
				AdListener listener = adListener;
				if (listener == null) {
					return;
				}
				if (hasId) {
					listener.onAdLoaded();
				} else {
					listener.onAdLoadFailed();
				}
			}
		});
	}
}
