/*
 * Stand-in for the MoPub SDK (com.mopub.mobileads), written from this project's callers; not the real
 * SDK. MoPubView: a plain placeholder banner. loadAd answers on the main looper, with the listeners
 * set by then: OnAdLoaded when the ad unit id is set, OnAdFailed when it is empty. Nothing is fetched.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import standin.sdk.Placeholder;

public class MoPubView extends TextView {
	public interface OnAdLoadedListener {
		void OnAdLoaded(MoPubView m);
	}

	public interface OnAdFailedListener {
		void OnAdFailed(MoPubView m);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private OnAdLoadedListener onAdLoadedListener;
	private OnAdFailedListener onAdFailedListener;

	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
		this.onAdLoadedListener = listener;
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
		this.onAdFailedListener = listener;
	}

	/** The placeholder never changes, so there is nothing to refresh. */
	public void setReFlush(boolean reFlush) {
	}

	public void loadAd() {
		handler.post(new Runnable() {
			public void run() {
				if (adUnitId != null && adUnitId.length() > 0) {
					Placeholder.show(MoPubView.this, "MoPub", Color.rgb(0x28, 0x35, 0x93));
					if (onAdLoadedListener != null) {
						onAdLoadedListener.OnAdLoaded(MoPubView.this);
					}
				} else if (onAdFailedListener != null) {
					onAdFailedListener.OnAdFailed(MoPubView.this);
				}
			}
		});
	}

	/** Drops a load that has not been answered yet. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
