/*
 * Stand-in for the Adlantis SDK (jp.Adlantis.Android), written from this project's callers
 * (net.prinevan.ad and the AdStir SDK, which loads it by name); not the real SDK. AdlantisView: a
 * plain placeholder banner that requests its ad when it is built and shows it on the main looper when
 * the publisher id is set: the one given to setPublisherID, or else the manifest meta-data
 * Adlantis_Publisher_ID. With an empty id the view stays blank; it tells nobody of its load. Nothing
 * is fetched.
 */
package jp.Adlantis.Android;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.sdk.Placeholder;

public class AdlantisView extends FrameLayout {
	private String publisherId;

	public AdlantisView(final Context context) {
		super(context);
		Placeholder.later(new Runnable() {
			public void run() {
				String id = publisherId != null ? publisherId : Placeholder.metaData(context, "Adlantis_Publisher_ID");
				if (id != null && id.length() > 0) {
					TextView banner = Placeholder.banner(new TextView(context), "Adlantis", Color.rgb(0xbf, 0x36, 0x0c));
					addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
			}
		});
	}

	public void setPublisherID(String publisherId) {
		this.publisherId = publisherId;
	}
}
