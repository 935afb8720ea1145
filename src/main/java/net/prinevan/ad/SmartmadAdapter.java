package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.madhouse.android.ads.AdListener;
import com.madhouse.android.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

/**
 * Wraps a Smartmad AdView. getAdView sets the SDK application id and ad position from publisher
 * settings, registers this adapter as listener and starts a one-shot 30-second timer. Whichever
 * comes first, the SDK event or the timer, reports to adListener; both paths detach the SDK
 * listener and run synchronized.
 */
public class SmartmadAdapter extends BaseAdapter implements AdListener {

	private AdView smartmadAdView;

	SmartmadAdapter(SDKBean bean) {
		super(bean);
	}
	
	@Override
	View getAdView(Context context) {
		String applicationId = AdManager.getPublisherId("APP_ID",context);
		String adPos = AdManager.getPublisherId("SMART_AD_POSITION",context);
		com.madhouse.android.ads.AdManager.setApplicationId(context,
				applicationId);
		smartmadAdView = new AdView(context, null, 0, adPos, 60, 0, 1, false);
		smartmadAdView.setListener(this);
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				timeOut();
			}
		};
		// 30 * 1000 = 30000 ms; the task runs once and calls timeOut unless a callback cancels the
		// timer first.
		timer.schedule(timerTask, 30 * 1000);
		return smartmadAdView;
	}

	@Override
	View getCurrentView() {
		return smartmadAdView;
	}

	@Override
	synchronized void timeOut() {
		smartmadAdView.setListener(null);
		if (adListener != null && !isDied) {
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	/**
	 * Event code 1 goes to onReceiveAd, and codes 2 and 3 go to onFailedToReceiveAd; other codes
	 * are dropped, but the listener is already removed, so no later event arrives. Exceptions are
	 * swallowed.
	 */
	public void onAdEvent(AdView adView, int eventType){
		 try {
		 smartmadAdView.setListener(null);
		 switch (eventType) {
		 case 1:
			 onReceiveAd(sdkBean);
		 break;
		 case 2:
		 case 3:
			 onFailedToReceiveAd(sdkBean);
		 break;
		 default:
			 break;
		 }
		 } catch (Exception e) {}
		
	}
	
	@Override
	public void onAdFullScreenStatus(boolean show) {
	
	}

	public synchronized void onFailedToReceiveAd(SDKBean sdk) {
		if (!timeOut && adListener != null) {
			adListener.onFailedToReceiveAd(sdk);
		}
		// isDied stops a later timeOut from also reporting failure.
		isDied = true;
		timer.cancel();
	}

	public synchronized void onReceiveAd(SDKBean sdk) {
		if (!timeOut && adListener != null) {
			adListener.onReceiveAd(sdk);
		}
		isDied = true;
		timer.cancel();
	}
	
}
