/*
 * Configures an AMoAd view with the publisher id read through AdManager under amoad_ID, requests
 * an ad at once and reports success from a two-second timer. The view fills its parent's width and
 * wraps its height. This class never calls onFailedToReceiveAd, and timeOut is empty.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.AMoAdView;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

class JaAmoadAdapter extends BaseAdapter {

	private AMoAdView aMoAdView;

	JaAmoadAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		String amoadId = AdManager.getPublisherId("amoad_ID", context);
		aMoAdView = new AMoAdView(context);
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		aMoAdView.setLayoutParams(paramsMenueAdView);
		aMoAdView.setInterval(20000);
		// The id is set before requestFreshAd, so the first request already carries it.
		aMoAdView.setSid(amoadId);
		aMoAdView.requestFreshAd();
		timer = new Timer();
		// The SDK reports no load result, so success is assumed after a short delay
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Checks only for a listener, so destroy within two seconds silences the report,
				// but stop does not.
				if (adListener !=null) {
					adListener.onReceiveAd(sdkBean);
				}
				isDied = true;
				timer.cancel();
			}

		};
		timer.schedule(task, 2000);
		return aMoAdView;
	}

	@Override
	View getCurrentView() {
		return aMoAdView;
	}

	@Override
	void timeOut() {
	}
}
