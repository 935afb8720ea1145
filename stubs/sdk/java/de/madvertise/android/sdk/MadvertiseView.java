/*
 * Stand-in for the madvertise SDK (de.madvertise.android.sdk), written from this project's callers;
 * not the real SDK. MadvertiseView: a plain placeholder banner that requests its ad when it is built,
 * with the site token from the manifest meta-data madvertise_site_token, and answers on the main
 * looper through onLoaded: succeeded when that token is set, not when it is empty. Nothing is fetched.
 */
package de.madvertise.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import standin.sdk.Placeholder;

public class MadvertiseView extends TextView {
	public interface MadvertiseViewCallbackListener {
		void onLoaded(boolean succeed, MadvertiseView madView);

		void onError(Exception exception);

		void onIllegalHttpStatusCode(int statusCode, String message);

		void onAdClicked();

		void onApplicationPause();

		void onApplicationResume();
	}

	private MadvertiseViewCallbackListener callbackListener;

	public MadvertiseView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		Placeholder.later(new Runnable() {
			public void run() {
				String token = Placeholder.metaData(context, "madvertise_site_token");
				boolean hasId = token != null && token.length() > 0;
				if (hasId) {
					Placeholder.show(MadvertiseView.this, "madvertise", Color.rgb(0x45, 0x27, 0xa0));
				}
				MadvertiseViewCallbackListener listener = callbackListener;
				if (listener != null) {
					listener.onLoaded(hasId, MadvertiseView.this);
				}
			}
		});
	}

	public void setMadvertiseViewCallbackListener(MadvertiseViewCallbackListener listener) {
		this.callbackListener = listener;
	}
}
