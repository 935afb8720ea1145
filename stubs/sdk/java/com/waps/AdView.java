/*
 * Stand-in for the Waps SDK (com.waps), written from this project's callers; not the real SDK.
 * AdView: fills the container it is given with a plain placeholder banner. DisplayAd answers on the
 * main looper with the app id from the manifest meta-data WAPS_ID: getDisplayAdResponse with the
 * banner when it is set, getDisplayAdResponseFailed when it is empty. Nothing is fetched.
 */
package com.waps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView {
	private final Context context;
	private final LinearLayout adContainer;

	public AdView(Context context, LinearLayout adContainer) {
		this.context = context;
		this.adContainer = adContainer;
	}

	public void DisplayAd(int refreshSeconds) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String appId = metaData(context, "WAPS_ID");
				if (appId == null || appId.length() == 0) {
					getDisplayAdResponseFailed("WAPS_ID is empty");
					return;
				}
				TextView banner = new TextView(context);
				banner.setText("Waps");
				banner.setTextColor(Color.WHITE);
				banner.setBackgroundColor(Color.rgb(0x00, 0x83, 0x8f));
				banner.setGravity(Gravity.CENTER);
				banner.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density + 0.5f));
				banner.setClickable(true);
				getDisplayAdResponse(banner);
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

	private static String metaData(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
