// Stand-in for the AdMaker SDK's banner view (jp.co.nobot.libAdMaker), not the real SDK: start()
// shows a plain placeholder banner and tells its listener on the main looper, received when the
// site id, zone id and url are present, failed when one is empty.
package jp.co.nobot.libAdMaker;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.FrameLayout;

import standin.sdk.Placeholder;

public class libAdMaker extends FrameLayout {
	public String siteId;
	public String zoneId;
	private String url;
	private AdMakerListener listener;

	public libAdMaker(Context context) {
		super(context);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAdMakerListener(AdMakerListener listener) {
		this.listener = listener;
	}

	public void start() {
		Placeholder.later(new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(siteId) || TextUtils.isEmpty(zoneId) || TextUtils.isEmpty(url)) {
					if (listener != null) listener.onFailedToReceiveAdMaker();
					return;
				}
				Placeholder.strip(libAdMaker.this, "AdMaker ad", Color.WHITE, Color.rgb(0xc6, 0x28, 0x28));
				if (listener != null) listener.onReceiveAdMaker();
			}
		});
	}
}
