/*
 * Adapts a Mobclix banner view to BaseAdapter: the first load result or a 30-second timeout is
 * reported for sdkBean to adListener, and later results are dropped. The load callbacks check
 * isDied as well as the timeOut flag, so only the first result is passed on. Each callback still
 * sets isDied again and cancels the timer, which has no further effect after the first cancel.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;

class MobclixAdapter extends BaseAdapter implements MobclixAdViewListener {

	MobclixAdapter(SDKBean bean) {
		super(bean);
	}
	
	private MobclixMMABannerXLAdView mobclixView;

	@Override
	View getAdView(Context context) {
		mobclixView = new MobclixMMABannerXLAdView(context);
		mobclixView.addMobclixAdViewListener(this);
		timer=new Timer();
		TimerTask task=new TimerTask() {			
			@Override
			public void run() {
				timeOut();

			}
		};
		timer.schedule(task, 30*1000);
		return mobclixView;
	}

	@Override
	View getCurrentView() {
		return mobclixView;
	}

	@Override
	synchronized void timeOut() {
		if(adListener!=null){
			if(!isDied){
				// Passes null to an add method, which need not detach this adapter: the banner may
				// go on calling back as it refreshes, so the callbacks report nothing once isDied is
				// set.
				mobclixView.addMobclixAdViewListener(null);
				adListener.onFailedToReceiveAd(sdkBean);
				destroy();
			}
		}
	}
	
	@Override
	void destroy() {
		super.destroy();
			// Pauses the banner instead of releasing it, and mobclixView keeps its reference to
			// the view.
			if (mobclixView != null) {
				mobclixView.pause();
			}
	}

	@Override
	public String keywords() {
		return null;
	}

	@Override
	public void onAdClick(MobclixAdView arg0) {
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView arg0, String arg1) {
	}

	@Override
	public synchronized void onFailedLoad(MobclixAdView arg0, int arg1) {
		try{
			mobclixView.addMobclixAdViewListener(null);
			// Checking isDied here drops load results from later refreshes once the first result
			// or the timeout has been handled.
			if(!timeOut && !isDied){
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
	public boolean onOpenAllocationLoad(MobclixAdView arg0, int arg1) {
		return false;
	}

	@Override
	public synchronized void onSuccessfulLoad(MobclixAdView arg0) {
		try{
			mobclixView.addMobclixAdViewListener(null);
			if(!timeOut && !isDied){
				if(adListener!=null){
					adListener.onReceiveAd(sdkBean);
				}
			}
			isDied=true;
			timer.cancel();
		}catch (Exception e) {
		}
	}

	@Override
	public String query() {
		return null;
	}

}
