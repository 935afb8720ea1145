package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.torroza.android.TorrozaAdView;
import com.torroza.android.TorrozaBaseAdView;
import com.torroza.android.TorrozaListener;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;

/**
 * Adapter for TorrozaAdView in the "footer" position; one result per request or a 30-second
 * timeout.
 */
public class TorrozaAdapter extends BaseAdapter implements TorrozaListener{
	
	TorrozaAdapter(SDKBean bean) {
		super(bean);
	}
	
	private TorrozaAdView adView;

	@Override
	View getAdView(Context context) {
		adView = new TorrozaAdView("footer", context);
		// 0 turns automatic refresh off
		adView.setRefreshInterval(0);
		// Opaque black background (alpha ff).
		adView.setBackgroundColor(0xff000000);
		adView.setListener(this);
		
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				timeOut();
			}
		};
		timer.schedule(task, 30 * 1000);
		return adView;
	}

	@Override
	View getCurrentView() {
		return adView;
	}

	@Override
	synchronized void timeOut() {
		// Here the listener is not detached; isDied and timeOut are what keep a late callback from
		// reporting twice.
		if (adListener != null) {
			if (!isDied) {
				adListener.onFailedToReceiveAd(sdkBean);
				destroy();
			}
		}
	}

	@Override
	public synchronized void onFailedToReceiveAd(TorrozaBaseAdView arg0) {
		try {
			if (!timeOut) {
				if(adListener!=null){
					adListener.onFailedToReceiveAd(sdkBean);
				}
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

	@Override
	public synchronized void onReceiveAd(TorrozaBaseAdView arg0) {
		try {
			if (!timeOut) {
				if(adListener!=null){
					adListener.onReceiveAd(sdkBean);
				}
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Hides the view instead of releasing it; the view object itself stays referenced. The view is
	 * hidden on the UI thread, since timeOut calls this on the timer's thread.
	 */
	@Override
	void destroy() {
		super.destroy();
		try {
			if(adView!=null){
				adView.post(new Runnable() {
					public void run() {
						adView.setVisibility(View.GONE);
					}
				});
			}
		} catch (Exception e) {
		}
	}

}
