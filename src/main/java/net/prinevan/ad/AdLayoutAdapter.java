/*
 * Adapts the in-house ad view to the adapter contract. getAdView creates the view, subscribes to
 * its callbacks and arms a 30-second timer. Each view callback is relayed to the outer listener
 * along with the SDK description. A load result marks the adapter dead and cancels the timer; the
 * timer reports failure and destroys only if no result came first.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;

class AdLayoutAdapter extends BaseAdapter implements AdapterAdListener {
	private AdLayoutView mAdLayoutView;

	AdLayoutAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(Context context) {
		mAdLayoutView = new AdLayoutView(context);
		RelativeLayout.LayoutParams adViewParamsMenueAdView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mAdLayoutView.setLayoutParams(adViewParamsMenueAdView);
		mAdLayoutView.setAdListener(this);
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				timeOut();
			}
		};
		// The task runs on the Timer's own thread, so timeOut is synchronized against the result
		// callbacks.
		timer.schedule(task, 30000);
		return mAdLayoutView;
	}

	@Override
	View getCurrentView() {
		return mAdLayoutView;
	}

	@Override
	synchronized void timeOut() {
		if (adListener != null && !isDied) {
			// Detaching first keeps a late load result from reaching this adapter after the
			// failure was reported.
			mAdLayoutView.setAdListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	@Override
	public void onClickAd() {
		if (!timeOut && adListener != null) {
			adListener.onClickAd(sdkBean);
		}
	}

	@Override
	public synchronized void onFailedToReceiveAd(Exception e) {
		if (!timeOut && adListener != null) {
			adListener.onFailedToReceiveAd(sdkBean);
		}
		isDied = true;
		timer.cancel();
	}

	@Override
	public synchronized void onReceiveAd() {
		if (!timeOut && adListener != null) {
			adListener.onReceiveAd(sdkBean);
		}
		isDied = true;
		timer.cancel();
	}

}
