/*
 * Stand-in for the AMoAd SDK (jp.co.cyberagent), written from this project's callers (net.prinevan.ad
 * and the AdStir SDK, which loads it by name); not the real SDK. AMoAdView: a plain placeholder
 * banner. requestFreshAd shows it on the main looper when the sid is set, and leaves the view blank
 * when it is empty; the view tells nobody of its load. Nothing is fetched.
 */
package jp.co.cyberagent;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.sdk.Placeholder;

public class AMoAdView extends FrameLayout {
	private String sid;

	public AMoAdView(Context context) {
		super(context);
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/** The placeholder never changes, so there is nothing to refresh. */
	public void setInterval(int milliseconds) {
	}

	public void requestFreshAd() {
		Placeholder.later(new Runnable() {
			public void run() {
				if (sid != null && sid.length() > 0) {
					TextView banner = Placeholder.show(new TextView(getContext()), "AMoAd", Color.rgb(0x00, 0x69, 0x5c));
					removeAllViews();
					addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
			}
		});
	}
}
