/*
 * Wraps a banner widget from the adtag library as a BaseAdapter: getAdView builds the widget from
 * per-key publisher settings, registers this object as its listener and starts a 30-second timer.
 * The widget's reporting callbacks and the timer's timeOut then race to report one outcome for
 * sdkBean to adListener; they are all synchronized on this adapter, so they run one at a time. A
 * callback unregisters the listener, sets isDied and cancels the timer, so a timeOut that runs
 * afterwards finds isDied set and reports nothing.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.jumptap.adtag.utils.JtException;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.AdLayoutLog;

public class JaSmarTapAdapter extends BaseAdapter implements JtAdViewListener {
	
	/**
	 * Stays null when widget creation throws, and getAdView and getCurrentView then return null.
	 */
	private JtAdView adView;
	
	JaSmarTapAdapter(SDKBean bean){
		super(bean);
	}

	@Override
	View getAdView(Context context) {
		try{
			String HostURL=AdManager.getPublisherId("SmarTap_HostURL",context);
			String PublisherId=AdManager.getPublisherId("SmarTap_PublisherId",context);
			String SpotId=AdManager.getPublisherId("SmarTap_SpotId",context);
			String SiteId=AdManager.getPublisherId("SmarTap_SiteId",context);
			String AppId=AdManager.getPublisherId("SmarTap_AppId",context);
			// A missing or empty setting falls back to a default: a stored "" gives
			// "com.example.app", and the same check on the next setting gives "2.2".
			AppId = (AppId!=null && !AppId.equals(""))?AppId:"com.example.app";
			String AppVersion=AdManager.getPublisherId("SmarTap_AppVersion",context);
			AppVersion = (AppVersion!=null && !AppVersion.equals(""))?AppVersion:"2.2";
			String Language=AdManager.getDeviceInfo().getLanguage();
			
			//Creates a settings objects to hold the widget configuration
			JtAdWidgetSettings settings = JtAdWidgetSettingsFactory.createWidgetSettings();
			settings.setHostURL(HostURL);
			settings.setLanguage(Language);
			settings.setPublisherId(PublisherId);
			settings.setSpotId(SpotId);
			settings.setSiteId(SiteId);	
			settings.setApplicationId(AppId);
			settings.setApplicationVersion(AppVersion); 
	
			
			//Creates the ad widget 
			adView = new JtAdView(context, settings); 
			adView.setAdViewListener(this);

		}
		catch (JtException e) {
			AdLayoutLog.e(e.toString());
		}
		// Armed after the try block, so a failed setup still ends in a failure report from timeOut
		// after 30*1000 ms when adListener is set.
		timer=new Timer();
		TimerTask task=new TimerTask() {
			
			@Override
			public void run() {
				timeOut();
				
			}
		};
		timer.schedule(task, 30*1000);
		return adView;
	}

	@Override
	View getCurrentView() {
		return adView;
	}

	@Override
	synchronized void timeOut() {
		// Cancelling lets the timer's thread end, whether or not there is anything to report.
		timer.cancel();
		// A null adView means creation failed, and the timeout reports that failure.
		if(adListener!=null&&!isDied){
			if(adView!=null){
				adView.setAdViewListener(null);
			}
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.jumptap.adtag.JtAdViewListener#onAdError(com.jumptap.adtag.JtAdView, int, int)
	 */
	@Override
	public synchronized void onAdError(JtAdView arg0, int arg1, int arg2) {
		if(adView!=null){
			adView.setAdViewListener(null);
		}
		// The inherited timeOut flag suppresses the report here, while isDied and the cancelled
		// timer keep a later timeOut from reporting a second result.
		if(!timeOut){
			if(adListener!=null){
				adListener.onFailedToReceiveAd(sdkBean);
			}
		}
		isDied=true;
		timer.cancel();
	}

	@Override
	public void onFocusChange(JtAdView arg0, int arg1, boolean arg2) {
		
	}
	
	@Override
	public void onInterstitialDismissed(JtAdView arg0, int arg1) {
		
	}

	/*
	 * (non-Javadoc)
	 * @see com.jumptap.adtag.JtAdViewListener#onNewAd(com.jumptap.adtag.JtAdView, int, java.lang.String)
	 */
	@Override
	public synchronized void onNewAd(JtAdView arg0, int arg1, String arg2) {
		if(adView!=null){
			adView.setAdViewListener(null);
		}
		if(!timeOut){
			if(adListener!=null){
				adListener.onReceiveAd(sdkBean);
			}
		}
		isDied=true;
		timer.cancel();
	}

	@Override
	public synchronized void onNoAdFound(JtAdView arg0, int arg1) {
		if(adView!=null){
			adView.setAdViewListener(null);
		}
		if(!timeOut){
			if(adListener!=null){
				adListener.onFailedToReceiveAd(sdkBean);
			}
		}
		isDied=true;
		timer.cancel();
	}

}
