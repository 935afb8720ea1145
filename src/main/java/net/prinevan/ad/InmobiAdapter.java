/*
 * Wraps an InMobi banner view as a BaseAdapter with a 30-second load deadline. getAdView sizes the
 * view, starts loading and arms the timer. The InMobi completed or failed callback, or the timer,
 * then reports one outcome to the listener. The synchronized methods and the shared flags make the
 * later of the two stay quiet.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

public class InmobiAdapter extends BaseAdapter implements
        IMAdListener {
    private IMAdView mIMAdView;

    InmobiAdapter(SDKBean sdkBean) {
        super(sdkBean);
    }
    @Override
    View getAdView(Context context) {
        String appId = AdManager.getPublisherId("Inmobi_App_ID", context);
        // The cast requires the context to be an Activity.
        mIMAdView = new IMAdView((Activity)context, 15,
                appId);
        float scale = context.getResources().getDisplayMetrics().density;
        // A 320x50 dp banner in pixels, rounded to the nearest pixel: at density 1.5, width =
        // (int)(480 + 0.5) = 480 and height = (int)(75 + 0.5) = 75.
        int width = (int) (320 * scale + 0.5f);
        int height = (int) (50 * scale + 0.5f);
        mIMAdView.setRefreshInterval(-1);
        IMAdRequest mAdRequest = new IMAdRequest();
        mAdRequest.setTestMode(false);
        mIMAdView.setIMAdRequest(mAdRequest);
        mIMAdView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        mIMAdView.setIMAdListener(this);
        mIMAdView.loadNewAd();
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                timeOut();
            }

        };
        // 30-second deadline, after which timeOut runs on the Timer's thread.
        timer.schedule(task, 30000L);
        return mIMAdView;
    }

    @Override
    View getCurrentView() {
        return mIMAdView;
    }

    @Override
    synchronized void timeOut() {
        // Reports failure only while no callback has finished; destroy then blocks late callbacks
        // through timeOut.
        if (adListener != null && !isDied) {
            mIMAdView.setIMAdListener(null);
            adListener.onFailedToReceiveAd(sdkBean);
            destroy();
        }
    }

    @Override
    public synchronized void onAdRequestCompleted(IMAdView adView) {
        // Detaches, reports success unless the deadline already fired, then marks the adapter
        // finished and cancels the deadline.
        mIMAdView.setIMAdListener(null);
        if (!timeOut && adListener != null) {
            adListener.onReceiveAd(sdkBean);
        }
        isDied = true;
        timer.cancel();
    }

    @Override
    public synchronized void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
        // Same sequence as success, but reports a failure.
        mIMAdView.setIMAdListener(null);
        if (!timeOut && adListener != null) {
            adListener.onFailedToReceiveAd(sdkBean);
        }
        isDied = true;
        timer.cancel();
    }

    /**
     * Screen and leave-application events are not forwarded, so this adapter never reports clicks.
     */
    @Override
    public void onDismissAdScreen(IMAdView adView) {
    }

    @Override
    public void onLeaveApplication(IMAdView adView) {
    }

    @Override
    public void onShowAdScreen(IMAdView adView) {
    }

}
