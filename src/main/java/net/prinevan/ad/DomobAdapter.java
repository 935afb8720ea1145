/*
 * Wraps a Domob banner view as a BaseAdapter. getAdView sets the publisher id and starts a
 * 30-second timer. Whichever comes first, a Domob fresh-ad callback or the timer, decides what the
 * BaseAdapterListener hears. The synchronized methods and the timeOut and isDied flags keep the
 * other from reporting too.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.domob.android.ads.DomobAdListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

public class DomobAdapter extends BaseAdapter implements
        DomobAdListener {

    private DomobAdView domobAdView;

    DomobAdapter(SDKBean sdkBean) {
        super(sdkBean);
    }
    @Override
    View getAdView(Context context) {
        // The publisher id is read through AdManager under the key DOMOB_PID.
        String domobId = AdManager.getPublisherId("DOMOB_PID", context);
        // The context must be an Activity; any other context throws ClassCastException here.
        domobAdView = new DomobAdView((Activity)context);
        DomobAdManager.setPublisherId(domobId);
        DomobAdManager.setIsTestMode(false);
        domobAdView.setRequestInterval(600);
        domobAdView.setAdListener(this);
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                timeOut();
            }

        };
        // 30000 ms is a 30-second deadline. timeOut then runs on the Timer's thread, which is why
        // it and the SDK callbacks are synchronized.
        timer.schedule(task, 30000L);
        return domobAdView;
    }

    @Override
    View getCurrentView() {
        return domobAdView;
    }

    @Override
    synchronized void timeOut() {
        // Reports failure only if no result came first; destroy then sets timeOut, so a callback
        // that arrives afterwards stays silent.
        if (adListener != null && !isDied) {
            domobAdView.setAdListener(null);
            adListener.onFailedToReceiveAd(sdkBean);
            destroy();
        }
    }

    public synchronized void onFailedToReceiveFreshAd(DomobAdView arg) {
        try {
            // Detaching first stops further Domob callbacks reaching this adapter.
            domobAdView.setAdListener(null);
            if (!timeOut && adListener != null) {
                adListener.onFailedToReceiveAd(sdkBean);
            }
            // Marks the adapter finished so a timer task that still runs does not report a second
            // result.
            isDied = true;
            timer.cancel();
        } catch (Exception e) {
        }
    }

    public void onLandingPageClose() {

    }

    public void onLandingPageOpening() {

    }

    public synchronized void onReceivedFreshAd(DomobAdView arg) {
        try {
            domobAdView.setAdListener(null);
            if (!timeOut && adListener != null) {
                adListener.onReceiveAd(sdkBean);
            }
            isDied = true;
            timer.cancel();
        } catch (Exception e) {
        }
    }
}
