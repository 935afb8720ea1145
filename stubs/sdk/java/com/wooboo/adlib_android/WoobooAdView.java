/*
 * Stand-in for the Wooboo SDK (com.wooboo.adlib_android), written from this project's callers; not
 * the real SDK. WoobooAdView: a plain placeholder banner in the colours it is given. It requests its
 * ad when it is built, with the publisher id from the manifest meta-data Wooboo_PID, and answers on
 * the main looper: a received ad when that id is set, a failure when it is empty. Nothing is fetched.
 */
package com.wooboo.adlib_android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class WoobooAdView extends TextView {
	private AdListener adListener;

	public WoobooAdView(final Context context, final int backgroundColor, final int textColor, boolean testMode,
			int requestInterval, String keywords) {
		super(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String pid = metaData(context, "Wooboo_PID");
				boolean hasId = pid != null && pid.length() > 0;
				if (hasId) {
					setText("Wooboo");
					setTextColor(textColor);
					setBackgroundColor(backgroundColor);
					setGravity(Gravity.CENTER);
					setMinHeight((int) (50 * getResources().getDisplayMetrics().density + 0.5f));
					setClickable(true);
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
