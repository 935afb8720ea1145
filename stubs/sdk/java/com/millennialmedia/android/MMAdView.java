/*
 * Stand-in for the Millennial Media SDK (com.millennialmedia.android), written from this project's
 * callers; not the real SDK. MMAdView: a plain placeholder banner that requests its ad when it is
 * built and answers on the main looper: MMAdReturned when the app id it was given is set, MMAdFailed
 * when it is empty. Nothing is fetched.
 */
package com.millennialmedia.android;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import java.util.Hashtable;

import standin.sdk.Placeholder;

public class MMAdView extends TextView {
	public interface MMAdListener {
		void MMAdReturned(MMAdView adView);

		void MMAdFailed(MMAdView adView);

		void MMAdRequestIsCaching(MMAdView adView);

		void MMAdCachingCompleted(MMAdView adView, boolean success);

		void MMAdClickedToNewBrowser(MMAdView adView);

		void MMAdClickedToOverlay(MMAdView adView);

		void MMAdOverlayLaunched(MMAdView adView);
	}

	private MMAdListener adListener;

	public MMAdView(Activity activity, final String apid, String adType, int refreshSeconds,
			Hashtable<String, String> metaValues) {
		super(activity);
		Placeholder.later(new Runnable() {
			public void run() {
				boolean hasId = apid != null && apid.length() > 0;
				if (hasId) {
					Placeholder.show(MMAdView.this, "Millennial Media", Color.rgb(0x37, 0x47, 0x4f));
				}
				MMAdListener listener = adListener;
				if (listener == null) {
					return;
				}
				if (hasId) {
					listener.MMAdReturned(MMAdView.this);
				} else {
					listener.MMAdFailed(MMAdView.this);
				}
			}
		});
	}

	public void setListener(MMAdListener adListener) {
		this.adListener = adListener;
	}
}
