/*
 * Wraps a Google AdMob banner as a BaseAdapter. getAdView builds the AdView, starts loading it,
 * registers this adapter as its listener and arms a 30-second timer. Whichever comes first, an SDK
 * callback or the timer, reports success or failure to the inherited adListener with the sdkBean.
 * The load callbacks then set isDied and cancel the timer, so a later timeOut reports nothing.
 * timeOut and those callbacks are synchronized on the adapter because the timer calls timeOut from
 * its own thread.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.AdLayoutLog;

class AdmobAdapter extends BaseAdapter implements AdListener {
	private AdView admobAdView;
	AdmobAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context con) {
		AdLayoutLog.i("Loading Admob...");

		String adUnitId = AdManager.getPublisherId("ADMOB_PUBLISHER_ID", con);
		// Create an ad.
		admobAdView = new AdView((Activity) con, AdSize.BANNER, adUnitId);
		AdRequest adRequest = new AdRequest();

		// Start loading the ad in the background.
		admobAdView.loadAd(adRequest);

		admobAdView.setAdListener(this);
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				timeOut();
			}
		};
		// The deadline is 30000 ms. If no callback has cancelled the timer by then, timeOut runs
		// on the timer's thread.
		timer.schedule(timerTask, 30000L);
		return admobAdView;
	}

	@Override
	View getCurrentView() {
		return admobAdView;
	}

	@Override
	synchronized void timeOut() {
		admobAdView.setAdListener(null);
		if (adListener != null && !isDied) {
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	@Override
	void destroy() {
		super.destroy();
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public synchronized void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		// Any exception thrown while reporting or cancelling is swallowed, so the SDK callback
		// returns normally.
		try {
			admobAdView.setAdListener(null);
			if (!timeOut && adListener != null) {
				adListener.onFailedToReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

	/**
	 * Leaving the application is reported as a received ad. Unlike onReceiveAd, this path neither
	 * sets isDied nor cancels the timer.
	 */
	@Override
	public void onLeaveApplication(Ad ad) {
		admobAdView.setAdListener(null);
		if (!timeOut && adListener != null) {
			adListener.onReceiveAd(sdkBean);
		}
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public synchronized void onReceiveAd(Ad ad) {
		try {
			admobAdView.setAdListener(null);
			if (!timeOut && adListener != null) {
				adListener.onReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

}
