// Stand-in for the mediba ad SDK's banner view (mediba.ad.sdk.android.openx), not the real SDK:
// start() shows a plain placeholder banner and tells its listener on the main looper, received
// when the auid is present, failed when it is empty.
package mediba.ad.sdk.android.openx;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.FrameLayout;

import standin.sdk.Placeholder;

public class MasAdView extends FrameLayout {
	private String auid;
	private MasAdListener listener;

	public MasAdView(Context context) {
		super(context);
	}

	public void setAuid(String auid) {
		this.auid = auid;
	}

	public void setAdListener(MasAdListener listener) {
		this.listener = listener;
	}

	public void start() {
		Placeholder.later(new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(auid)) {
					if (listener != null) listener.onFailedToReceiveAd();
					return;
				}
				Placeholder.strip(MasAdView.this, "mediba ad", Color.WHITE, Color.rgb(0x6a, 0x1b, 0x9a));
				if (listener != null) listener.onReceiveAd();
			}
		});
	}
}
