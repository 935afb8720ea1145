/*
 * Sizes an Adlantis view as a 320x50 dp banner and treats it as loaded two seconds after
 * getAdView, through a timer task that calls onReceiveAd. Nothing else reports to the listener:
 * timeOut is empty and destroy only runs the base version.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import jp.Adlantis.Android.AdlantisView;

import net.prinevan.ad.bean.SDKBean;

class JaAdlantisAdapter extends BaseAdapter {

	private AdlantisView adlantisView;

	JaAdlantisAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {

		adlantisView = new AdlantisView(context);
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounded dp-to-pixel conversion: at density 2.0, h = (int)(100.5) = 100 and w =
		// (int)(640.5) = 640.
		int h = (int) (50 * scale + 0.5f);
		int w = (int) (320 * scale + 0.5f);
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(w, h);
		adlantisView.setLayoutParams(paramsMenueAdView);
		timer = new Timer();
		// The SDK reports no load result, so success is assumed after a short delay
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Checks only for a listener, so destroy within the two seconds silences the
				// report, but stop does not.
				if (adListener !=null) {
					adListener.onReceiveAd(sdkBean);
				}
				isDied = true;
				timer.cancel();
			}

		};
		timer.schedule(task, 2000);
		return adlantisView;
	}

	@Override
	View getCurrentView() {
		return adlantisView;
	}

	@Override
	void timeOut() {
	}

	@Override
	void destroy() {
		super.destroy();
	}

}
