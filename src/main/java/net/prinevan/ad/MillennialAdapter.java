/*
 * Adapts a Millennial Media banner to BaseAdapter: getAdView builds the view from the stored app
 * id, registers this object as its listener and starts a 30-second timer. Whichever of
 * MMAdReturned, MMAdCachingCompleted, MMAdFailed or timeOut runs first unregisters the listener
 * and reports one result for sdkBean to adListener; they are all synchronized on this adapter. The
 * callbacks then set isDied and cancel the timer, so a later timeOut stays silent.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

class MillennialAdapter extends BaseAdapter implements MMAdView.MMAdListener {

	MillennialAdapter(SDKBean bean) {
		super(bean);
	}
	
	private MMAdView mmAdview;

	@Override
	View getAdView(Context context) {
		String mmid = AdManager.getPublisherId("MILLENNIAL_APP_ID",context);
		Hashtable<String, String> metaValues=new Hashtable<String, String>();
		// The context must be an Activity, or the cast throws ClassCastException; the table of
		// extra values passed along is empty.
		mmAdview = new MMAdView((Activity) context, mmid,"MMBannerAdBottom", 0, metaValues);
		mmAdview.setId(1897808289);
		mmAdview.setListener(this);
		timer=new Timer();
		TimerTask task=new TimerTask() {			
			@Override
			public void run() {
				timeOut();

			}
		};
		timer.schedule(task, 30*1000);
		return mmAdview;
	}
	
	@Override
	View getCurrentView() {
		return mmAdview;
	}

	@Override
	synchronized void timeOut() {
		// Silent when no listener is set or a callback has already set isDied.
		if(adListener!=null){
			if(!isDied){
				mmAdview.setListener(null);
				adListener.onFailedToReceiveAd(sdkBean);
				destroy();
			}
		}
	}

	@Override
	public synchronized void MMAdCachingCompleted(com.millennialmedia.android.MMAdView arg0,
			boolean arg1) {
				// The caching result picks the report, true as a received ad and false as a
				// failure, and both branches then end the request the same way.
				if (arg1) {
					mmAdview.setListener(null);
					if(!timeOut){
						if(adListener!=null){
							adListener.onReceiveAd(sdkBean);
						}
					}
					isDied=true;
					timer.cancel();
				} else {
					mmAdview.setListener(null);
					if(!timeOut){
						if(adListener!=null){
							adListener.onFailedToReceiveAd(sdkBean);
						}
					}
					isDied=true;
					timer.cancel();
				}
	}

	@Override
	public void MMAdClickedToNewBrowser(com.millennialmedia.android.MMAdView arg0) {
		
	}

	@Override
	public void MMAdClickedToOverlay(com.millennialmedia.android.MMAdView arg0) {
		
	}

	@Override
	public synchronized void MMAdFailed(com.millennialmedia.android.MMAdView arg0) {
		try{
			mmAdview.setListener(null);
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
	public void MMAdOverlayLaunched(com.millennialmedia.android.MMAdView arg0) {
		
	}

	@Override
	public void MMAdRequestIsCaching(com.millennialmedia.android.MMAdView arg0) {
		
	}

	/**
	 * Detaches the listener, as the other callbacks do, so the caching callback that may follow
	 * for the same request reports no second result.
	 */
	@Override
	public synchronized void MMAdReturned(com.millennialmedia.android.MMAdView arg0) {
		try{
			mmAdview.setListener(null);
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
