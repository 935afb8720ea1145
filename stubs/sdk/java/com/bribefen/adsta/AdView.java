// Stand-in for the AD-Station SDK's banner view (com.bribefen.adsta), not the real SDK: after init
// it shows a plain placeholder banner and tells its listener on the main looper, received when the
// media and slot ids are present, failed when one is empty.
package com.bribefen.adsta;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.FrameLayout;

import standin.sdk.Placeholder;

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
		Placeholder.later(new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(slotId)) {
					if (listener != null) listener.onFailed();
					return;
				}
				Placeholder.strip(AdView.this, "AD-Station ad", Color.WHITE, Color.rgb(0x2e, 0x7d, 0x32));
				if (listener != null) listener.onReceived();
			}
		});
	}
}
