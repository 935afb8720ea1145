// Stand-in for the nend SDK's banner view (net.nend.android), not the real SDK: it shows a plain
// placeholder banner on the main looper when its spot id and api key are present, and stays empty
// otherwise (the adapter sets no listener).
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.FrameLayout;

import standin.sdk.Placeholder;

public class NendAdView extends FrameLayout {

	public NendAdView(Context context, final int spotId, final String apiKey) {
		super(context);
		Placeholder.later(new Runnable() {
			public void run() {
				if (spotId <= 0 || TextUtils.isEmpty(apiKey)) {
					return;
				}
				Placeholder.strip(NendAdView.this, "nend ad", Color.BLACK, Color.rgb(0xff, 0xca, 0x28));
			}
		});
	}
}
