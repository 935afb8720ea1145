/*
 * Builds and starts an AdStir view in getAdView and keeps the context for destroy, which passes it
 * to AdstirTerminate after setting the base flags. timeOut is empty because the only timer here
 * reports success rather than a deadline.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bribefen.adstir.AdstirTerminate;
import com.bribefen.adstir.AdstirView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;

public class JaAdStirAdapter extends BaseAdapter {

	private AdstirView adstirView;
	/**
	 * Null until getAdView stores it.
	 */
	private Context context;
	JaAdStirAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		this.context = context;
		// The cast requires the context to be an Activity.
		adstirView = new AdstirView((Activity)context, 1);
		adstirView.start();
		timer = new Timer();
		// The SDK reports no load result, so success is assumed after a short delay
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Checks only for a listener, not timeOut, so after stop the success report still
				// goes out, while destroy silences it.
				if (adListener !=null) {
					adListener.onReceiveAd(sdkBean);
				}
				isDied = true;
				timer.cancel();
			}

		};
		// 2000 ms after the view starts.
		timer.schedule(task, 2000);
		return adstirView;
	}

	@Override
	View getCurrentView() {
		return adstirView;
	}

	@Override
	void timeOut() {
	}

	@Override
	void destroy() {
		super.destroy();
		new AdstirTerminate(context);
	}

}
