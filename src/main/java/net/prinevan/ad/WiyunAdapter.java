package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.wiyun.ad.AdView;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

/**
 * Adapts a Wiyun AdView. getAdView sets the resource id from publisher settings, registers this
 * adapter and requests an ad at once. onAdLoaded and onAdLoadFailed detach the listener, forward
 * to adListener unless the timeout flag is set, mark the adapter died and cancel the timer;
 * timeOut reports failure only while the adapter is not died. The remaining callbacks do nothing.
 */
public class WiyunAdapter extends BaseAdapter implements AdView.AdListener {

	private AdView wiyunAdView;

	WiyunAdapter(SDKBean bean) {
		super(bean);
	}

	@Override
	View getAdView(Context context) {
		String wiyunResId = AdManager.getPublisherId("WIYUN_AD_ID", context);
		wiyunAdView = new AdView(context);
		wiyunAdView.setResId(wiyunResId);
		wiyunAdView.setListener(WiyunAdapter.this);
		wiyunAdView.requestAd();
		return wiyunAdView;
	}

	@Override
	View getCurrentView() {
		return wiyunAdView;
	}

	@Override
	void timeOut() {
		if (adListener != null && !isDied) {
			// Detaching first means a result that arrives after the timeout is not reported as
			// well.
			wiyunAdView.setListener(null);
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	@Override
	public void onAdClicked() {
		
	}

	@Override
	public void onAdLoadFailed() {
		try {
			wiyunAdView.setListener(null);
			if (!timeOut && adListener != null) {
				adListener.onFailedToReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

	@Override
	public void onAdLoaded() {
		try {
			wiyunAdView.setListener(null);
			if (!timeOut && adListener != null) {
				adListener.onReceiveAd(sdkBean);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

	@Override
	public void onAppDownloadFailed() {
		
	}

	@Override
	public void onAppDownloaded() {
		
	}

	@Override
	public void onExitButtonClicked() {
		
	}

	@Override
	public void onMiniSiteClosed() {
		
	};
}
