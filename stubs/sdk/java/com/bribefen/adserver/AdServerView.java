// Stand-in for the AdStir ad server SDK's banner view (com.bribefen.adserver), not the real SDK:
// once its listener is set it shows a plain placeholder banner and tells the listener on the main
// looper, received when the media and slot ids are present, failed when one is empty.
package com.bribefen.adserver;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdServerView extends FrameLayout {
	private String mediaId;
	private String slotId;
	private AdServerListener listener;

	public AdServerView(Context context) {
		super(context);
	}

	public void setParam(String mediaId, String slotId, boolean test) {
		this.mediaId = mediaId;
		this.slotId = slotId;
	}

	public void setListener(AdServerListener adListener) {
		this.listener = adListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(slotId)) {
					listener.onFailed();
					return;
				}
				TextView banner = new TextView(getContext());
				banner.setText("AdStir ad");
				banner.setTextColor(Color.WHITE);
				banner.setBackgroundColor(Color.rgb(0xe6, 0x51, 0x00));
				banner.setGravity(Gravity.CENTER);
				addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
				listener.onReceived();
			}
		});
	}
}
