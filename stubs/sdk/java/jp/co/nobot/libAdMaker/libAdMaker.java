// Stand-in for the AdMaker SDK's banner view (jp.co.nobot.libAdMaker), not the real SDK: start()
// shows a plain placeholder banner and tells its listener on the main looper, received when the
// site id, zone id and url are present, failed when one is empty.
package jp.co.nobot.libAdMaker;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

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
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(siteId) || TextUtils.isEmpty(zoneId) || TextUtils.isEmpty(url)) {
					if (listener != null) listener.onFailedToReceiveAdMaker();
					return;
				}
				TextView banner = new TextView(getContext());
				banner.setText("AdMaker ad");
				banner.setTextColor(Color.WHITE);
				banner.setBackgroundColor(Color.rgb(0xc6, 0x28, 0x28));
				banner.setGravity(Gravity.CENTER);
				addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
				if (listener != null) listener.onReceiveAdMaker();
			}
		});
	}
}
