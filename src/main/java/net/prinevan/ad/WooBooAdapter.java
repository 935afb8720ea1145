package net.prinevan.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.wooboo.adlib_android.AdListener;
import com.wooboo.adlib_android.WoobooAdView;

import net.prinevan.ad.bean.SDKBean;

/**
 * Adapts a WoobooAdView, which this adapter builds and listens to with no explicit request call.
 * The receive and failure callbacks ignore the SDK argument and report sdkBean: they detach the
 * listener, forward to adListener unless the timeout flag is set, mark the adapter died and cancel
 * the timer. timeOut reports failure only while the adapter is not died.
 */
public class WooBooAdapter extends BaseAdapter implements AdListener {

	private WoobooAdView woobooAdView;

	WooBooAdapter(SDKBean bean) {
		super(bean);
	}

	@Override
	View getAdView(Context context) {
		// The fifth argument is 60 * 2 = 120; the listener is attached only after construction.
		woobooAdView = new WoobooAdView(context, Color.BLACK, Color.WHITE,
				true, 60 * 2, null);

		woobooAdView.setAdListener(this);
		return woobooAdView;
	}
	
	@Override
	View getCurrentView() {
		return woobooAdView;
	}

	@Override
	void timeOut() {
		if (adListener != null && !isDied) {
			woobooAdView.setAdListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}
	
	@Override
	public void onFailedToReceiveAd(Object arg0) {
		try {
			woobooAdView.setAdListener(null);
			if (!timeOut && adListener != null) {
				adListener.onFailedToReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
		
	}

	@Override
	public void onPlayFinish() {
		
	}

	@Override
	public void onReceiveAd(Object arg0) {
		try {
			woobooAdView.setAdListener(null);
			if (!timeOut && adListener != null) {
				adListener.onReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}
}
