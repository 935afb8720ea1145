/*
 * Wraps the third-party SDK's banner view for the adapter contract. getAdView configures the view
 * and registers a publisher ID for each supported network found in the configuration. It then
 * initializes the SDK, requests one ad and arms a 30-second timer. Whichever of load success, load
 * failure or timeout comes first is reported to the outer listener. destroy rebuilds the same
 * network map and uninitializes the SDK with it, using the context saved by getAdView.
 */
package net.prinevan.ad;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

class AdmarvelAdapter extends BaseAdapter implements AdMarvelView.AdMarvelViewListener{

    private AdMarvelView adMarvelView;
    
    /**
     * Saved by getAdView for destroy, which needs it to look up IDs and uninitialize, so getAdView
     * must run before destroy.
     */
    private Context context; 
    
    AdmarvelAdapter(SDKBean sdkBean) {
        super(sdkBean);
    }
    
    @Override
    public View getAdView(Context context) {
        this.context = context;
        try {
            adMarvelView = new AdMarvelView(context);
            adMarvelView.setEnableClickRedirect(true);
            adMarvelView.setDisableAnimation(false);
            adMarvelView.setListener(this);
            adMarvelView.setEnableInAppBrowser(true);

            // Only networks whose ID is configured are registered; a missing ID leaves that
            // network out.
            Map<SDKAdNetwork, String> publisherIds = new HashMap<SDKAdNetwork,String>();  
            if (AdManager.getPublisherId("ADMOB_PUBLISHER_ID", context) != null) {
                publisherIds.put(SDKAdNetwork.ADMOB, AdManager.getPublisherId("ADMOB_PUBLISHER_ID", context));
            }
            if (AdManager.getPublisherId("GREYSTRIPE_ID", context) != null) {
                publisherIds.put(SDKAdNetwork.GREYSTRIPE, AdManager.getPublisherId("GREYSTRIPE_ID", context));
            }
            if (AdManager.getPublisherId("MEDIALETS_ID", context) != null) {
                publisherIds.put(SDKAdNetwork.MEDIALETS, AdManager.getPublisherId("MEDIALETS_ID", context));
            }
            if (AdManager.getPublisherId("MILLENNIAL_APP_ID", context) != null) {
                publisherIds.put(SDKAdNetwork.MILLENNIAL, AdManager.getPublisherId("MILLENNIAL_APP_ID", context));
            }
            if (AdManager.getPublisherId("RHYTHM_ID", context) != null) {
                publisherIds.put(SDKAdNetwork.RHYTHM, AdManager.getPublisherId("RHYTHM_ID", context));
            }
            
           // The listener only logs; the ad request below does not wait for it.
           AdMarvelView.initialize(context, publisherIds, new AdMarvelInitializeListener() {
               public void onInitialized(SDKAdNetwork sdkAdNetwork)
               {
                   Log.i("AdLayout", "AdMarvel onInitialized");
               }
            });
           
           String partnerId = AdManager.getPublisherId("ADMARVEL_PARTNER_ID", context);
           String siteId = AdManager.getPublisherId("ADMARVEL_BANNER_SITE_ID", context);
            
            // The request carries no extra parameters; the partner and site IDs come from
            // configuration.
            Map<String, String> requestParams = new HashMap<String, String>();
            adMarvelView.requestNewAd(requestParams, partnerId, siteId);
        } catch (Exception e) {
            e.printStackTrace();
            adMarvelView = null;
            if (adListener != null) {
                adListener.onFailedToReceiveAd(sdkBean);
            }
            this.destroy();
        }
        
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                timeOut();
            }
        };
        timer.schedule(task, 30000);
        return adMarvelView;
    }

    @Override
    public View getCurrentView() {
        return adMarvelView;
    }
    
    /**
     * Runs on the timer thread. Clearing the SDK listener first stops a late result from arriving,
     * and the failure is reported only if no result has already marked the adapter dead.
     */
    synchronized void timeOut() {
    	if (adMarvelView != null) {
    		adMarvelView.setListener(null);
    	}
    	if (adListener != null && ! this.isDied) {
            adListener.onFailedToReceiveAd(sdkBean);
            this.destroy();
        }
    }
    
	@Override
	public void destroy() {
		super.destroy();
        // Must match the map built in getAdView, so the same networks are uninitialized.
        Map<SDKAdNetwork, String> publisherIds = new HashMap<SDKAdNetwork,String>();  
        if (AdManager.getPublisherId("ADMOB_PUBLISHER_ID", context) != null) {
            publisherIds.put(SDKAdNetwork.ADMOB, AdManager.getPublisherId("ADMOB_PUBLISHER_ID", context));
        }
        if (AdManager.getPublisherId("GREYSTRIPE_ID", context) != null) {
            publisherIds.put(SDKAdNetwork.GREYSTRIPE, AdManager.getPublisherId("GREYSTRIPE_ID", context));
        }
        if (AdManager.getPublisherId("MEDIALETS_ID", context) != null) {
            publisherIds.put(SDKAdNetwork.MEDIALETS, AdManager.getPublisherId("MEDIALETS_ID", context));
        }
        if (AdManager.getPublisherId("MILLENNIAL_APP_ID", context) != null) {
            publisherIds.put(SDKAdNetwork.MILLENNIAL, AdManager.getPublisherId("MILLENNIAL_APP_ID", context));
        }
        if (AdManager.getPublisherId("RHYTHM_ID", context) != null) {
            publisherIds.put(SDKAdNetwork.RHYTHM, AdManager.getPublisherId("RHYTHM_ID", context));
        }
		AdMarvelView.uninitialize(context, publisherIds);
	}

	@Override
	public void onClickAd(AdMarvelView arg0, String arg1) {
		
	}

	@Override
	public void onClose() {
		
	}

	@Override
	public void onExpand() {
		
	}

	/**
	 * A load failure detaches from the view, reports unless the timeout already fired, cancels the
	 * timer and releases the SDK; any exception along the way is ignored.
	 */
	@Override
	public synchronized void onFailedToReceiveAd(AdMarvelView view, int arg1,
			Utils.ErrorReason arg2) {
		try {
            adMarvelView.setListener(null);
            if (! timeOut && adListener != null) {
                adListener.onFailedToReceiveAd(sdkBean);
            }
            isDied = true;
            timer.cancel();
            this.destroy();
        } catch (Exception e) {
        }
	}

	/**
	 * Unlike failure, a received ad does not call destroy. The timer is cancelled and the adapter
	 * marked dead, so timeOut stays silent.
	 */
	@Override
	public synchronized void onReceiveAd(AdMarvelView view) {
		try {
            adMarvelView.setListener(null);
            if (! timeOut && adListener != null) {
                adListener.onReceiveAd(sdkBean);
            }
            isDied = true;
            timer.cancel();
        } catch (Exception e) {
        }
	}

	@Override
	public void onRequestAd(AdMarvelView arg0) {
		
	}

}
