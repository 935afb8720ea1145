// Stand-in for the AD-Station SDK's banner view (com.bribefen.adsta), not the real SDK: after init
// it shows a plain placeholder banner and tells its listener on the main looper, received when the
// media and slot ids are present, failed when one is empty.
package com.bribefen.adsta;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private String mediaId;
	private String slotId;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setParam(String mediaId, String slotId, boolean test) {
		this.mediaId = mediaId;
		this.slotId = slotId;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void init(Activity activity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(slotId)) {
					if (listener != null) listener.onFailed();
					return;
				}
				TextView banner = new TextView(getContext());
				banner.setText("AD-Station ad");
				banner.setTextColor(Color.WHITE);
				banner.setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
				banner.setGravity(Gravity.CENTER);
				addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
				if (listener != null) listener.onReceived();
			}
		});
	}
}
