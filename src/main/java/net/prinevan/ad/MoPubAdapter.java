/*
 * Adapts a MoPub banner to BaseAdapter: getAdView sizes the view to full width, starts the load
 * and registers this object for both load and failure, with a 30-second timer as a fallback.
 * Whichever of OnAdLoaded, OnAdFailed or timeOut runs first reports one result for sdkBean to
 * adListener, and all three are synchronized on this adapter.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

public class MoPubAdapter extends BaseAdapter implements MoPubView.OnAdFailedListener,MoPubView.OnAdLoadedListener{
	
	private MoPubView mopubView;
	MoPubAdapter(SDKBean bean) {
		super(bean);
	}
	
	@Override
	View getAdView(Context context) {
		
		String mopubID=AdManager.getPublisherId("MOPUB_UNIT_ID",context);
		mopubView=new MoPubView(context);
		// Full parent width, with the height wrapped to the banner's content.
		RelativeLayout.LayoutParams mopubViewParamsMenueAdView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mopubView.setLayoutParams(mopubViewParamsMenueAdView);
		mopubView.setAdUnitId(mopubID);
		// 请求广告
		mopubView.loadAd();
		mopubView.setReFlush(false);
		mopubView.setOnAdFailedListener(this);
		mopubView.setOnAdLoadedListener(this);
		timer=new Timer();
		TimerTask task=new TimerTask() {			
			@Override
			public void run() {
				timeOut();

			}
		};
		timer.schedule(task, 30*1000);

		return mopubView;
	}

	@Override
	View getCurrentView() {
		return mopubView;
	}

	@Override
	synchronized void timeOut() {
		if(adListener!=null){
			if(!isDied){
				mopubView.setOnAdFailedListener(null);
				mopubView.setOnAdLoadedListener(null);
				adListener.onFailedToReceiveAd(sdkBean);
				// Through the override below, this also destroys the MoPub view.
				destroy();
			}
		}
	}
	
	@Override
	void destroy() {
		super.destroy();
		// Errors from the view's own destroy are swallowed, so they cannot escape timeOut on the
		// timer's thread.
		try{
			if (mopubView != null) {
				mopubView.destroy();
			}
		}catch (Exception e) {
		}
	}

	@Override
	public synchronized void OnAdFailed(MoPubView m) {
		try{
			// Only the failure listener is removed here, and only the loaded listener in
			// OnAdLoaded; setting isDied is what keeps timeOut from reporting again.
			mopubView.setOnAdFailedListener(null);
			if(!timeOut){
				if(adListener!=null){
					adListener.onFailedToReceiveAd(sdkBean);
				}
			}
			isDied=true;
			timer.cancel();
		}catch (Exception e) {
		}
	}

	@Override
	public synchronized void OnAdLoaded(MoPubView m) {
		try{
			mopubView.setOnAdLoadedListener(null);
			if(!timeOut){
				if(adListener!=null){
					adListener.onReceiveAd(sdkBean);
				}
			}
			isDied=true;
			timer.cancel();
		}catch (Exception e) {
		}
	}

}
