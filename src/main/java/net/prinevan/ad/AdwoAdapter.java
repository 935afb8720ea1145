/*
 * Wraps an Adwo banner view the same way as the other timed adapters. getAdView creates the view,
 * registers this adapter as its listener and arms a 30-second timer. The first to arrive, a load
 * callback or timeOut, reports to the inherited adListener. The two-argument failure callback and
 * onReceiveAd set isDied and cancel the timer, which turns a later timeOut into a no-op.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.adwo.adsdk.AdListener;
import com.adwo.adsdk.AdwoAdView;
import com.adwo.adsdk.ErrorCode;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

public class AdwoAdapter extends BaseAdapter implements AdListener {
	private AdwoAdView adwoAdView;
	AdwoAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context con) {
		String adwoPid = AdManager.getPublisherId("Adwo_PID", con);
		adwoAdView = new AdwoAdView(con, adwoPid, false,0);
		adwoAdView.setListener(this);

		timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				timeOut();
			}
		};
		timer.schedule(timerTask, 30000L);
		return adwoAdView;
	}

	@Override
	View getCurrentView() {
		return adwoAdView;
	}

	@Override
	synchronized void timeOut() {
		// The listener is cleared only inside this check, after a callback has not already
		// finished the adapter.
		if (adListener != null && !isDied) {
			adwoAdView.setListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	/**
	 * Does nothing; failure is reported only by the two-argument overload below.
	 */
	public void onFailedToReceiveAd(AdwoAdView arg0) {
	}

	public synchronized void onFailedToReceiveAd(AdwoAdView arg0, ErrorCode arg1) {
		try {
			adwoAdView.setListener(null);
			if (!timeOut && adListener != null) {
				adListener.onFailedToReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
		
	}

	/**
	 * Also does nothing; a failed refresh is not passed on to adListener.
	 */
	public void onFailedToReceiveRefreshedAd(AdwoAdView arg0) {
	}

	public synchronized void onReceiveAd(AdwoAdView arg0) {
		try {
			adwoAdView.setListener(null);
			if (!timeOut && adListener != null) {
				adListener.onReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
		
	}



}
