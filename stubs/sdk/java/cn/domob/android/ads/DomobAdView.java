/*
 * Stand-in for the Domob SDK (cn.domob.android.ads), written from this project's callers; not the
 * real SDK. DomobAdView: a plain placeholder banner that requests its ad when it is built and answers
 * on the main looper, with the publisher id DomobAdManager holds by then: a received ad when it is
 * set, a failure when it is empty. Nothing is fetched.
 */
package cn.domob.android.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import standin.sdk.Placeholder;

public class DomobAdView extends TextView {
	private DomobAdListener adListener;

	public DomobAdView(Activity activity) {
		super(activity);
		Placeholder.later(new Runnable() {
			public void run() {
				String pid = DomobAdManager.publisherId;
				boolean hasId = pid != null && pid.length() > 0;
				if (hasId) {
					Placeholder.show(DomobAdView.this, "Domob", Color.rgb(0x2e, 0x7d, 0x32));
				}
				DomobAdListener listener = adListener;
				if (listener == null) {
					return;
				}
				if (hasId) {
					listener.onReceivedFreshAd(DomobAdView.this);
				} else {
					listener.onFailedToReceiveFreshAd(DomobAdView.this);
				}
			}
		});
	}

	/** The placeholder never changes, so there is nothing to refresh. */
	public void setRequestInterval(int seconds) {
	}

	public void setAdListener(DomobAdListener adListener) {
		this.adListener = adListener;
	}
}
