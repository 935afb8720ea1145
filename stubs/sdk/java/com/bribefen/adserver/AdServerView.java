// Stand-in for the AdStir ad server SDK's banner view (com.bribefen.adserver), not the real SDK:
// once its listener is set it shows a plain placeholder banner and tells the listener on the main
// looper, received when the media and slot ids are present, failed when one is empty.
package com.bribefen.adserver;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.FrameLayout;

import standin.sdk.Placeholder;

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
		Placeholder.later(new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(slotId)) {
					listener.onFailed();
					return;
				}
				Placeholder.strip(AdServerView.this, "AdStir ad", Color.WHITE, Color.rgb(0xe6, 0x51, 0x00));
				listener.onReceived();
			}
		});
	}
}
