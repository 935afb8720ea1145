/*
 * Stand-in for the AdMarvel SDK (com.admarvel.android.ads), written from this project's callers; not
 * the real SDK. AdMarvelView: a plain placeholder banner. requestNewAd answers on the main looper: a
 * received ad when the partner id and site id are set, a failure when either is empty. Nothing is
 * fetched and no other network is set up.
 */
package com.admarvel.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import standin.sdk.Placeholder;

public class AdMarvelView extends TextView {
	public interface AdMarvelViewListener {
		void onRequestAd(AdMarvelView adMarvelView);

		void onReceiveAd(AdMarvelView adMarvelView);

		void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, Utils.ErrorReason errorReason);

		void onClickAd(AdMarvelView adMarvelView, String url);

		void onExpand();

		void onClose();
	}

	private AdMarvelViewListener listener;

	public AdMarvelView(Context context) {
		super(context);
	}

	/** Tells the listener of each network given a publisher id, on the main looper. */
	public static void initialize(Context context, Map<SDKAdNetwork, String> publisherIds,
			final AdMarvelInitializeListener initializeListener) {
		final ArrayList<SDKAdNetwork> networks = new ArrayList<SDKAdNetwork>(publisherIds.keySet());
		Placeholder.later(new Runnable() {
			public void run() {
				for (SDKAdNetwork network : networks) {
					initializeListener.onInitialized(network);
				}
			}
		});
	}

	/** Nothing was set up, so nothing is released. */
	public static void uninitialize(Context context, Map<SDKAdNetwork, String> publisherIds) {
	}

	// The placeholder has no page to open and no animation, so these three settings change nothing.
	public void setEnableClickRedirect(boolean enable) {
	}

	public void setEnableInAppBrowser(boolean enable) {
	}

	public void setDisableAnimation(boolean disable) {
	}

	public void setListener(AdMarvelViewListener listener) {
		this.listener = listener;
	}

	public void requestNewAd(Map<String, String> targetParams, final String partnerId, final String siteId) {
		if (listener != null) {
			listener.onRequestAd(this);
		}
		Placeholder.later(new Runnable() {
			public void run() {
				boolean hasId = partnerId != null && partnerId.length() > 0 && siteId != null && siteId.length() > 0;
				if (hasId) {
					Placeholder.show(AdMarvelView.this, "AdMarvel", Color.rgb(0x4e, 0x34, 0x2e));
				}
				AdMarvelViewListener current = listener;
				if (current == null) {
					return;
				}
				if (hasId) {
					current.onReceiveAd(AdMarvelView.this);
				} else {
					Utils.ErrorReason reason = Utils.ErrorReason.MISSING_PARTNER_OR_SITE_ID;
					current.onFailedToReceiveAd(AdMarvelView.this, reason.ordinal(), reason);
				}
			}
		});
	}
}
