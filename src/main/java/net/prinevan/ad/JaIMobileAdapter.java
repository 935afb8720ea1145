/*
 * Loads an i-mobile banner using the mid and asid ids from AdManager, parsed as integers. The
 * SDK's request listener or a 30-second timer decides the outcome, and the synchronized methods
 * with the timeOut and isDied flags let only the first of them report. A failed request also calls
 * destroy, so the listener is dropped on that path.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.imobile.android.AdRequestResult;
import jp.co.imobile.android.AdView;
import jp.co.imobile.android.AdViewRequestListener;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

/**
 *如在限定时间内未加载成功，按加载失败处理
 *
 */
class JaIMobileAdapter extends BaseAdapter implements AdViewRequestListener {

	private AdView iMobileView;

	JaIMobileAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		String mid = AdManager.getPublisherId("i-mobile_mid", context);
		String asid = AdManager.getPublisherId("i-mobile_asid", context);
		// Integer.parseInt throws NumberFormatException if either stored id is null or not a
		// decimal integer.
		iMobileView = AdView.create(context, Integer.parseInt(mid),
				Integer.parseInt(asid));
		float scale = context.getResources().getDisplayMetrics().density;
		int h = (int) (50 * scale + 0.5f);
		// At density 1.0 this gives 320x50 pixels; adding 0.5f before the cast rounds to the
		// nearest pixel.
		int w = (int) (320 * scale + 0.5f);
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(w, h);
		iMobileView.setLayoutParams(paramsMenueAdView);
		iMobileView.setOnRequestListener(this);
		iMobileView.start();

		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				timeOut();
			}

		};
		// 30-second deadline, run on the Timer's thread.
		timer.schedule(task, 30000L);
		return iMobileView;
	}

	@Override
	View getCurrentView() {
		return iMobileView;
	}

	@Override
	synchronized void timeOut() {
		// Reports failure only if no callback has finished; destroy then sets timeOut so a late
		// callback stays silent.
		if (adListener != null && !isDied) {
			iMobileView.setOnRequestListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	@Override
	public synchronized void onCompleted(AdRequestResult arg0, AdView arg1) {
		// Detaches, reports success unless the deadline already fired, then marks the adapter
		// finished and cancels the timer.
		iMobileView.setOnRequestListener(null);
		if (!timeOut && adListener != null) {
			adListener.onReceiveAd(sdkBean);
		}
		isDied = true;
		timer.cancel();

	}

	@Override
	public synchronized void onFailed(AdRequestResult arg0, AdView arg1) {
		iMobileView.setOnRequestListener(null);
		if (!timeOut && adListener != null) {
			adListener.onFailedToReceiveAd(sdkBean);
		}
		isDied = true;
		timer.cancel();
		// Unlike the success path, failure also clears the listener and sets timeOut through
		// destroy.
		destroy();
	}
}
