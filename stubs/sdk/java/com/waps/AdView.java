/*
 * Stand-in for the Waps SDK (com.waps), written from this project's callers; not the real SDK.
 * AdView: fills the container it is given with a plain placeholder banner. DisplayAd answers on the
 * main looper with the app id from the manifest meta-data WAPS_ID: getDisplayAdResponse with the
 * banner when it is set, getDisplayAdResponseFailed when it is empty. Nothing is fetched.
 */
package com.waps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import standin.sdk.Placeholder;

public class AdView {
	private final Context context;
	private final LinearLayout adContainer;

	public AdView(Context context, LinearLayout adContainer) {
		this.context = context;
		this.adContainer = adContainer;
	}

	public void DisplayAd(int refreshSeconds) {
		Placeholder.later(new Runnable() {
			public void run() {
				String appId = Placeholder.metaData(context, "WAPS_ID");
				if (appId == null || appId.length() == 0) {
					getDisplayAdResponseFailed("WAPS_ID is empty");
					return;
				}
				getDisplayAdResponse(Placeholder.show(new TextView(context), "Waps", Color.rgb(0x00, 0x83, 0x8f)));
			}
		});
	}

	/** Shows the received ad in the container. */
	public void getDisplayAdResponse(View adContent) {
		adContainer.removeAllViews();
		adContainer.addView(adContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/** The container is left as it is. */
	public void getDisplayAdResponseFailed(String error) {
	}
}
