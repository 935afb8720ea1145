package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;
import net.youmi.android.AdView;
import net.youmi.android.AdViewListener;

/**
 * Adapts a Youmi AdView. getAdView initialises the Youmi SDK with the app id and secret from
 * publisher settings, builds the view, registers this adapter and starts a one-shot 30-second
 * timer. A switched ad counts as success and a connect failure as failure. Each detaches the
 * listener, forwards unless the timeout flag is set, marks the adapter died and cancels the timer,
 * all synchronized with timeOut.
 */
public class YoumiAdapter extends BaseAdapter implements AdViewListener {
	private AdView adView;

	YoumiAdapter(SDKBean bean) {
		super(bean);
	}


	@Override
	View getAdView(Context context) {
		String youmiId=AdManager.getPublisherId("YOUMI_APP_ID", context);
		String youmiSec=AdManager.getPublisherId("YOUMI_APP_SEC", context);
		net.youmi.android.AdManager.init(context, youmiId, youmiSec, 60, false);
		// The context must be an Activity, or the cast throws ClassCastException.
		adView = new AdView((Activity) context);
		adView.setAdViewListener(this);
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				timeOut();
			}
		};
		// 30 * 1000 = 30000 ms pass before timeOut runs on the timer thread.
		timer.schedule(timerTask, 30 * 1000);
		return adView;
	}

	@Override
	View getCurrentView() {
		return adView;
	}

	@Override
	synchronized void timeOut() {
		if (adListener != null && !isDied) {
			adView.setAdViewListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}
	
	@Override
	public synchronized void onAdViewSwitchedAd(AdView arg0) {
		// 当请求广告成功后广告视图切换时回调
		try {
			adView.setAdViewListener(null);
			if (!timeOut && adListener != null) {
				adListener.onReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
		
	}

	@Override
	public synchronized void onConnectFailed(AdView arg0) {
		// 获取不到广告时调用此方法
		try {
			adView.setAdViewListener(null);
			if (!timeOut && adListener != null) {
				adListener.onFailedToReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
		
	}

	


}
