/*
 * Stand-in for the Mobclix SDK (com.mobclix.android.sdk), written from this project's callers; not the
 * real SDK. MobclixAdView: a plain placeholder banner that requests its ad when it is built, with the
 * application id from the manifest meta-data com.mobclix.APPLICATION_ID, and answers every listener
 * added by then on the main looper: a successful load when that id is set, a failed load when it is
 * empty. Like the SDK's banner it refreshes itself, here every 30 seconds, and answers again each
 * time. Nothing is fetched.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import standin.sdk.Placeholder;

public class MobclixAdView extends TextView {
	/** Error code of a failed load: the application id is missing. */
	static final int ERROR_NO_APPLICATION_ID = -1;
	/** The stand-in's refresh interval. */
	static final long REFRESH_MS = 30 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

	MobclixAdView(final Context context, final String name) {
		super(context);
		handler.post(new Runnable() {
			public void run() {
				String appId = Placeholder.metaData(context, "com.mobclix.APPLICATION_ID");
				boolean hasId = appId != null && appId.length() > 0;
				if (hasId) {
					Placeholder.show(MobclixAdView.this, name, Color.rgb(0xef, 0x6c, 0x00));
				}
				for (MobclixAdViewListener listener : new ArrayList<MobclixAdViewListener>(listeners)) {
					if (hasId) {
						listener.onSuccessfulLoad(MobclixAdView.this);
					} else {
						listener.onFailedLoad(MobclixAdView.this, ERROR_NO_APPLICATION_ID);
					}
				}
				handler.postDelayed(this, REFRESH_MS);
			}
		});
	}

	/** A null listener is ignored. */
	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Drops a request that has not been answered yet, and with it the refresh. */
	public void pause() {
		handler.removeCallbacksAndMessages(null);
	}
}
