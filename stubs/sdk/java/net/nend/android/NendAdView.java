// Stand-in for the nend SDK's banner view (net.nend.android), not the real SDK: it shows a plain
// placeholder banner on the main looper when its spot id and api key are present, and stays empty
// otherwise (the adapter sets no listener).
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NendAdView extends FrameLayout {

	public NendAdView(Context context, final int spotId, final String apiKey) {
		super(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (spotId <= 0 || TextUtils.isEmpty(apiKey)) {
					return;
				}
				TextView banner = new TextView(getContext());
				banner.setText("nend ad");
				banner.setTextColor(Color.BLACK);
				banner.setBackgroundColor(Color.rgb(0xff, 0xca, 0x28));
				banner.setGravity(Gravity.CENTER);
				addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
			}
		});
	}
}
