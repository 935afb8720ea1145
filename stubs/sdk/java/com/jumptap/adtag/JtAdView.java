/*
 * Stand-in for the Jumptap SDK (com.jumptap.adtag), written from this project's callers; not the real
 * SDK. JtAdView: a plain placeholder banner that requests its ad when it is built and answers on the
 * main looper: a new ad when the settings hold a host URL, publisher id, spot id and site id, no ad
 * found when any is empty. Nothing is fetched.
 */
package com.jumptap.adtag;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.jumptap.adtag.utils.JtException;

import standin.sdk.Placeholder;

public class JtAdView extends TextView {
	private JtAdViewListener adViewListener;

	public JtAdView(Context context, final JtAdWidgetSettings settings) throws JtException {
		super(context);
		if (settings == null) {
			throw new JtException("no widget settings");
		}
		Placeholder.later(new Runnable() {
			public void run() {
				boolean hasId = isSet(settings.hostURL) && isSet(settings.publisherId) && isSet(settings.spotId)
						&& isSet(settings.siteId);
				if (hasId) {
					Placeholder.show(JtAdView.this, "Jumptap", Color.rgb(0x21, 0x21, 0x21));
				}
				JtAdViewListener listener = adViewListener;
				if (listener == null) {
					return;
				}
				if (hasId) {
					listener.onNewAd(JtAdView.this, getId(), getText().toString());
				} else {
					listener.onNoAdFound(JtAdView.this, getId());
				}
			}
		});
	}

	public void setAdViewListener(JtAdViewListener adViewListener) {
		this.adViewListener = adViewListener;
	}

	private static boolean isSet(String value) {
		return value != null && value.length() > 0;
	}
}
