/*
 * Stand-in for the i-mobile SDK (jp.co.imobile.android), written from this project's callers
 * (net.prinevan.ad and the AdStir SDK, which loads it by name); not the real SDK. AdView: a plain
 * placeholder banner made by create. start answers on the main looper: a completed request when the
 * media id and spot id are set (above 0), a failed one when either is not. Nothing is fetched.
 */
package jp.co.imobile.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.sdk.Placeholder;

public class AdView extends FrameLayout {
	private final int mediaId;
	private final int spotId;
	private AdViewRequestListener requestListener;

	private AdView(Context context, int mediaId, int spotId) {
		super(context);
		this.mediaId = mediaId;
		this.spotId = spotId;
	}

	public static AdView create(Context context, int mediaId, int spotId) {
		return new AdView(context, mediaId, spotId);
	}

	public void setOnRequestListener(AdViewRequestListener requestListener) {
		this.requestListener = requestListener;
	}

	public void start() {
		Placeholder.later(new Runnable() {
			public void run() {
				boolean hasId = mediaId > 0 && spotId > 0;
				if (hasId) {
					TextView banner = Placeholder.show(new TextView(getContext()), "i-mobile", Color.rgb(0xd8, 0x1b, 0x60));
					removeAllViews();
					addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
				AdViewRequestListener listener = requestListener;
				if (listener == null) {
					return;
				}
				if (hasId) {
					listener.onCompleted(new AdRequestResult(), AdView.this);
				} else {
					listener.onFailed(new AdRequestResult(), AdView.this);
				}
			}
		});
	}
}
