/*
 * Hosts a rotating banner ad inside a RelativeLayout, choosing an ad source from AdManager,
 * building that source's view through a BaseAdapter and swapping it in once the adapter reports
 * success. Control runs in a cycle: mRefreshRunnable posts RANDOM_SDK, the handler picks a source
 * and requests it, the adapter calls back onReceiveAd or onFailedToReceiveAd, and those post
 * RECEIVE_AD or FAILOVER_SDK back to the handler, which re-arms the refresh timer. Adapter
 * callbacks only record timings, send statistics and queue messages, so every view change happens
 * in handleMessage on the handler's thread. The host must call onDestroy, which stops the cycle
 * and destroys the adapters.
 */
package net.prinevan.ad;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.Iterator;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.constant.AdLayoutConstant.SdkType;
import net.prinevan.ad.http.HttpHandler;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.AdLayoutLog;
import net.prinevan.ad.util.BIInterface;
import net.prinevan.ad.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the listener of every adapter it creates, so this class receives that adapter's
 * receive, fail and click callbacks.
 */
public class AdLayout extends RelativeLayout implements BaseAdapterListener {
    /**
     * Set in init and cleared only by onDestroy; when false, handleMessage drops every message and
     * scheduleRefreshTimerIfEnabled arms nothing.
     */
    private boolean mLive = false;
    /**
     * True while the window lacks focus; it only blocks scheduling, so a message already in the
     * queue is still handled.
     */
    private boolean mPause = false;
    /**
     * Failovers made since the last received ad; receiveAdView resets it to 0, so the limit
     * applies to one unbroken run of failures.
     */
    private int mFailoverCount = 0;
    private final static int MAX_FAILOVER = 4;

    private AdLayoutListener mAdLayoutListener;

    private AdManager mAdManager;
    /**
     * Refresh interval in seconds (it is multiplied by 1000 before posting); stays 20 unless
     * AdManager init succeeds and supplies its own value, and 0 or less disables refreshing.
     */
    private long mAdFlushTime = 20L;

    /**
     * Guards mAdLayoutListener, since the set, clear and callback paths may run on different
     * threads.
     */
    private Object mAdListenerLock = new Object();

    /**
     * Code of the source whose ad is on screen; -1 until the first ad arrives, and the touch click
     * tracking stays off while it is -1 or CLOUD_AD.
     */
    private int mCurrentSDK = -1;
    /**
     * Set to the requested source code in requestSDK and back to -1 once its ad is received.
     */
    private int mCurrentLoadingSDK = -1;

    /**
     * Message codes handled by mHandler: pick a random source, fail over to the failed bean's
     * failover source, or show a received ad.
     */
    private static final int RANDOM_SDK = 0;
    private static final int FAILOVER_SDK = 1;
    private static final int RECEIVE_AD = 2;

    /**
     * Wall-clock times used to time requests (costTime) and to compute the refresh delay; 0 for
     * the receive time means no callback has arrived yet.
     */
    private long mLastReceiveAdTime;
    private long mLastRequestAdTime;

    /**
     * mLastAdBridge owns the ad on screen, mCurrentAdBridge the newest request; the two are the
     * same object after a receive and differ while a request is loading or has failed.
     */
    private BaseAdapter mLastAdBridge;
    private BaseAdapter mCurrentAdBridge;

    /**
     * The view of the newest request; receiveAdView keeps only this child and removes all others.
     */
    private View mCurrentAdView;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the layout, so
     * this is where all view work runs.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message is dropped once onDestroy has cleared mLive or while the layout is not
            // visible, so no ad is requested, failed over or swapped in after teardown or while
            // hidden; a dropped message does not reschedule the refresh timer, setVisibility does
            // when the layout is shown again.
            if (!mLive || getVisibility() != View.VISIBLE) {
                return;
            }

            int what = msg.what;
            switch (what) {
                case RANDOM_SDK:
                    randomSDK();
                    break;
                case FAILOVER_SDK:
                    SDKBean failoverSdkBean = (SDKBean) msg.obj;
                    if (!failover(failoverSdkBean)) {
                        scheduleRefreshTimerIfEnabled();
                    }
                    break;
                case RECEIVE_AD:
                    SDKBean receiveSdkBean = (SDKBean) msg.obj;
                    receiveAdView(receiveSdkBean);
                    scheduleRefreshTimerIfEnabled();
                    break;
            }
        }
    };

    /**
     * Sends a message rather than requesting directly, so the mLive and visibility checks in
     * handleMessage apply to every refresh.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        public void run() {
            mHandler.sendEmptyMessage(RANDOM_SDK);
        }
    };

    public AdLayout(Context context) {
        super(context);

        init();
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * 初期化
     */
    private void init() {
        mLive = true;
        // 默认尺寸320 * 50
        int contentWidth = 320;
        int contentHeight = 50;

        float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts 320x50 dp to pixels with rounding, e.g. density 1.5 gives 480x75 and density
        // 2.0 gives 640x100.
        contentWidth = (int) (contentWidth * scale + 0.5f);
        contentHeight = (int) (contentHeight * scale + 0.5f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(contentWidth, contentHeight);
        setLayoutParams(layoutParams);
        // 从服务器获取广告信息时的回调
        AdManager.AdManagerListener adManagerListener = new AdManager.AdManagerListener() {

            // Starts the first request at once and adopts the server's interval for later
            // scheduling.
            public void initFinish() {
                // 成功的情况，立即刷新
                mHandler.post(mRefreshRunnable);
                mAdFlushTime = mAdManager.getFlushTime();
            }

            // Still tries one request so an ad can show; the interval stays at its 20-second
            // default.
            public void initFailed() {
                // 失败的情况，随机重新加载一次
                mHandler.post(mRefreshRunnable);
            }
        };
        mAdManager = AdManager.getAdManager(getContext(), adManagerListener);
        // The refresh cycle starts from the listener callbacks above, or from a later focus or
        // visibility change that calls scheduleRefreshTimerIfEnabled.
        mAdManager.getHeadFile();
    }

    /**
     * 随即一个广告源，然后请求广告
     */
    private void randomSDK() {
        // A null bean means no source was picked; nothing is requested and the timer is not
        // re-armed here.
        SDKBean sdkBean = mAdManager.randomSDK();
        if (sdkBean != null) {
            requestSDK(sdkBean);
        }
    }

    /**
     * 请求广告失败时，会根据 failover 的值，加载下一个广告源
     *
     * @param sdkBean
     * @return
     */
    private boolean failover(SDKBean sdkBean) {
        // Returns true only when a new request was started, so the handler re-arms the refresh
        // timer itself when this returns false.
        boolean failoverSign = false;
        try {
            // With MAX_FAILOVER 4, a chain A to B to C to D to E runs four failovers; the fifth
            // failure in a row stops here and falls back to the timer.
            if (mFailoverCount >= MAX_FAILOVER) {
                Log.e("AdLayout", "Failover over 4.Stop failover.");
                failoverSign = false;
            } else {
                // getActiveNetworkInfo needs the network-state permission; without it a
                // SecurityException is thrown and caught below as no failover.
                ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    // The bean's getFailover value is a source code; the first list entry with
                    // that code is requested, and no match means no failover.
                    Iterator<SDKBean> iterator = mAdManager.getSdkList().iterator();
                    while (iterator.hasNext()) {
                        SDKBean bean = iterator.next();
                        if (bean.getSdkCode() == sdkBean.getFailover()) {
                            mFailoverCount++;
                            Log.e("AdLayout", "failover " + bean.getSdkCode());
                            // 移除老的广告视图
                            if (mCurrentAdView != null && indexOfChild(mCurrentAdView) != -1) {
                                try {
                                    removeView(mCurrentAdView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // 请求新的广告
                            requestSDK(bean);
                            // 注意这里一定要break掉
                            failoverSign = true;
                            break;
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            Log.i("AdLayout", e.toString());
            failoverSign = false;
        }

        return failoverSign;
    }

    /**
     * 接收广告视图
     *
     * @param sdkBean
     */
    private void receiveAdView(SDKBean sdkBean) {
        // Walks children from the end so that removeViewAt does not shift the indexes still to
        // visit.
        int childCount = getChildCount();
        for (int index = childCount - 1; index >= 0; index--) {
            View tmpView = getChildAt(index);
            // 移除老的广告视图
            if (tmpView != mCurrentAdView) {
                if (mLastAdBridge != null) {
                    // The bridge of the ad that was on screen is destroyed together with its
                    // outgoing view.
                    mLastAdBridge.destroy();
                }
                removeViewAt(index);
            }
        }
        // The newly shown adapter becomes the one that onDestroy and the next swap will destroy.
        mLastAdBridge = mCurrentAdBridge;
        mCurrentLoadingSDK = -1;
        mCurrentSDK = sdkBean.getSdkCode();
        // A successful receive ends the failure chain, so the next failure can again fail over up
        // to four times.
        mFailoverCount = 0;
    }

    /**
     * 请求SDK广告
     *
     */
    private void requestSDK(SDKBean sdkBean) {
        // Stored so the receive or fail callback can report costTime as the receive time minus
        // this one.
        mLastRequestAdTime = System.currentTimeMillis();

        // A bridge that never had its ad shown (it failed or is still loading) is destroyed before
        // the next one takes its place; the shown one is destroyed when its view is swapped out.
        if (mCurrentAdBridge != null && mCurrentAdBridge != mLastAdBridge) {
            mCurrentAdBridge.destroy();
        }

        // Read before the switch, so the layout choice below uses the requested code even when the
        // default branch rewrites the bean to CLOUD_AD.
        int sdkType = sdkBean.getSdkCode();
        mCurrentLoadingSDK = sdkType;
        switch (sdkType) {
            case SdkType.CLOUD_AD:
            case SdkType.ADMOB_AD:
            case SdkType.YOUMI_AD:
            case SdkType.WOOBOO_AD:
            case SdkType.ADWO_AD:
            case SdkType.DOMOB_AD:
            case SdkType.WIYUN_AD:
            case SdkType.WAPS_AD:
            case SdkType.SMARTMAD_AD:
            case SdkType.MILLENNIAL_AD:
            case SdkType.MOBCLIX_AD:
            case SdkType.MADVERTISE_AD:
            case SdkType.INMOBI_AD:
            case SdkType.TORROZA_AD:
            case SdkType.APP_FLOOD:
            case SdkType.MOPUB_AD:
            case SdkType.ADMARVEL_AD:
            case SdkType.IMOBILE_AD:
            case SdkType.SMARTAP_AD:
            case SdkType.ADSTIR_AD:
                // All these sources share one path: the adapter factory builds the view from the
                // context.
                mCurrentAdView = create3rdPartyNetworkAdView(sdkBean);
                break;
            case SdkType.AMOAD_AD:
                mCurrentAdView = createJaAmoadAdView(sdkBean);
                break;
            case SdkType.ADLANTIS_AD:
                mCurrentAdView = createJaAdlantisAdView(sdkBean);
                break;
            // An unknown code is rewritten on the bean itself to CLOUD_AD, so later callbacks for
            // this bean report CLOUD_AD and skip the statistics.
            default:
                Log.i("AdLayout", "Unknow Ad network loading " + mCurrentLoadingSDK);
                mCurrentLoadingSDK = SdkType.CLOUD_AD;
                sdkBean.setSdkCode(SdkType.CLOUD_AD);
                mCurrentAdView = create3rdPartyNetworkAdView(sdkBean);
                break;
        }

        // 添加广告视图
        if (mCurrentAdView != null) {
            // These four sources get a fixed 320x50 dp box centered in the layout; every other
            // source fills the width and wraps its height.
            if (sdkType == SdkType.IMOBILE_AD || sdkType == SdkType.ADLANTIS_AD
                    || sdkType == SdkType.INMOBI_AD
                    || sdkType == SdkType.APP_FLOOD) {
                // 默认尺寸320 * 50
                int contentWidth = 320;
                int contentHeight = 50;

                float scale = getResources().getDisplayMetrics().density;
                contentHeight = (int) (contentHeight * scale + 0.5f);
                contentWidth = (int) (contentWidth * scale + 0.5f);

                // 设置整个BANNER广告的大小
                LayoutParams adLayoutParams = new LayoutParams(contentWidth, contentHeight);
                adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                LayoutParams paramsMenueAdView = new LayoutParams(contentWidth, contentHeight);

                // 最外部广告容器也就是RelativeLayout的BANNER视图的大小.
                addView(mCurrentAdView, adLayoutParams);
            } else {
                // The new view is added beside the old one, which stays visible until
                // receiveAdView removes it.
                LayoutParams adLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                addView(mCurrentAdView, adLayoutParams);
            }
        }
    }

    /**
     * 创建3方广告
     *
     * @param sdkBean
     * @return
     */
    private View create3rdPartyNetworkAdView(SDKBean sdkBean) {
        AdLayoutLog.i("Loading 3rdPartyNetwork...." + sdkBean.getSdkCode());
        // If the factory returns null, no view is added and no listener is set, so this layout
        // gets no callback for the request and the cycle waits for a focus or visibility change to
        // re-arm the timer.
        mCurrentAdBridge = BaseAdapter.createAdAdapter(sdkBean);
        View adView = null;
        if (mCurrentAdBridge != null) {
            adView = mCurrentAdBridge.getAdView(getContext());
            mCurrentAdBridge.setBaseAdapterListener(this);
        }

        return adView;
    }

    /**
     * 创建Amoad广告
     *
     * @param sdkBean
     * @return
     */
    private View createJaAmoadAdView(SDKBean sdkBean) {
        AdLayoutLog.i("Loading JaAmoad....");
        mCurrentAdBridge = BaseAdapter.createAdAdapter(sdkBean);
        View adView = null;
        if (mCurrentAdBridge != null) {
            // Casts the context, so this source needs the layout to be created with an Activity
            // context, or a ClassCastException is thrown.
            adView = mCurrentAdBridge.getAdView((Activity) getContext());
            mCurrentAdBridge.setBaseAdapterListener(this);
        }
        // Reports a receive to the host when the view is created, separately from any onReceiveAd
        // callback from the adapter.
        synchronized (mAdListenerLock) {
            if (mAdLayoutListener != null) {
                // 接受到广告的回调
                mAdLayoutListener.onReceiveAd(SdkType.AMOAD_AD);
            }
        }

        return adView;
    }

    /**
     * 创建Ad Lantis广告
     *
     * @param sdkBean
     * @return
     */
    private View createJaAdlantisAdView(SDKBean sdkBean) {
        AdLayoutLog.i("Loading JaAdlantis....");
        mCurrentAdBridge = BaseAdapter.createAdAdapter(sdkBean);
        View adView = null;
        if (mCurrentAdBridge != null) {
            adView = mCurrentAdBridge.getAdView((Activity) getContext());
            mCurrentAdBridge.setBaseAdapterListener(this);
        }
        synchronized (mAdListenerLock) {
            if (mAdLayoutListener != null) {
                mAdLayoutListener.onReceiveAd(SdkType.ADLANTIS_AD);
            }
        }

        return adView;
    }

    /**
     * Always cancels first, so at most one refresh is pending no matter how often this is called.
     */
    protected void scheduleRefreshTimerIfEnabled() {
        // Cancel any existing refresh timer firing
        cancelRefreshTimer();
        if (mLive && !mPause && mAdFlushTime > 0) {
            long currentTime = System.currentTimeMillis();

            // 已收到过广告且距上次返回超过1500ms时，按剩余时间刷新；否则按完整刷新间隔延迟刷新
            if (mLastReceiveAdTime != 0 && currentTime - mLastReceiveAdTime > 1500) {

                // 如果当前距上一次广告返回已经大于刷新时间，则立即刷新。
                if (currentTime - mLastReceiveAdTime > mAdFlushTime * 1000) {
                    mHandler.post(mRefreshRunnable);
                } else {
                    long delayedTime = mAdFlushTime * 1000 - (currentTime - mLastReceiveAdTime);
                    mHandler.postDelayed(mRefreshRunnable, delayedTime);
                }
            } else {
                mHandler.postDelayed(mRefreshRunnable, mAdFlushTime * 1000);
            }
        }
    }

    /**
     * Removes only the pending runnable; a RANDOM_SDK message it already sent stays queued.
     */
    protected void cancelRefreshTimer() {
        mHandler.removeCallbacks(mRefreshRunnable);
    }

    /**
     * Null unregisters the callback; each notification checks for null under the same lock.
     */
    public void setAdLayoutListener(AdLayoutListener adLayoutListener) {
        synchronized (mAdListenerLock) {
            mAdLayoutListener = adLayoutListener;
        }
    }

    /**
     * Sends click statistics and notifies the host; it runs for short taps seen by
     * onInterceptTouchEvent.
     */
    public void onClickAd(int sdkCode) {
        // 转化率统计
        Logger.getLogger().i("onClickAd");
        switch (sdkCode) {
            case SdkType.CLOUD_AD:
                Log.i("AdLayout", "AdLayout onClickAd");
                break;
            case SdkType.ADMOB_AD:
                Log.i("AdLayout", "Admob onClickAd");
                break;
            case SdkType.YOUMI_AD:
                Log.i("AdLayout", "Youmi onClickAd");
                break;
            case SdkType.WOOBOO_AD:
                Log.i("AdLayout", "Wooboo onClickAd");
                break;
            case SdkType.ADWO_AD:
                Log.i("AdLayout", "Adwo onClickAd");
                break;
            case SdkType.DOMOB_AD:
                Log.i("AdLayout", "Domob onClickAd");
                break;
            case SdkType.WIYUN_AD:
                Log.i("AdLayout", "Wiyun onClickAd");
                break;
            case SdkType.WAPS_AD:
                Log.i("AdLayout", "Waps onClickAd");
                break;
            case SdkType.SMARTMAD_AD:
                Log.i("AdLayout", "Smartmad onClickAd");
                break;
            case SdkType.MILLENNIAL_AD:
                Log.i("AdLayout", "Millennial onClickAd");
                break;
            case SdkType.MOBCLIX_AD:
                Log.i("AdLayout", "Mobclix onClickAd");
                break;
            case SdkType.MADVERTISE_AD:
                Log.i("AdLayout", "Madvertise onClickAd");
                break;
            case SdkType.INMOBI_AD:
                Log.i("AdLayout", "Inmobi onClickAd");
                break;
            case SdkType.TORROZA_AD:
                Log.i("AdLayout", "Torroza onClickAd");
                break;
            case SdkType.APP_FLOOD:
                Log.i("AdLayout", "AppFlood onClickAd");
                break;
            case SdkType.MOPUB_AD:
                Log.i("AdLayout", "Mopub onClickAd");
                break;
            case SdkType.ADMARVEL_AD:
                Log.i("AdLayout", "Admarvel onClickAd");
                break;
            case SdkType.AMOAD_AD:
                Log.i("AdLayout", "JaAmoad onClickAd");
                break;
            case SdkType.ADLANTIS_AD:
                Log.i("AdLayout", "JaAdlantis onClickAd");
                break;
            case SdkType.IMOBILE_AD:
                Log.i("AdLayout", "JaIMobile onClickAd");
                break;
            case SdkType.SMARTAP_AD:
                Log.i("AdLayout", "SmarTap(JtadTag) onClickAd");
                break;
            case SdkType.ADSTIR_AD:
                Log.i("AdLayout", "AdStir onClickAd");
                break;
            default:
                Log.i("AdLayout", "unknow onClickAd");
                return;
        }
        // CLOUD_AD clicks and the -1 "no ad yet" code skip the statistics but still notify the
        // host.
        if (sdkCode != SdkType.CLOUD_AD && sdkCode != -1) {
            // BI
            BIInterface.adClick(new Date(), null, "999999", "BG", 1, getActivityName());
            String networkClickUrl = "http://stats.example/bbmf_boss/application_clickAdNetwork.action";
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("sessionId", AdManager.getSessionId());
                jsonParam.put("networkSDK", Integer.toString(sdkCode));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            HttpHandler httpHandler = new HttpHandler(networkClickUrl, jsonParam.toString());
            // Each report runs on a new thread so the network call does not block the caller.
            new Thread(httpHandler).start();
        }
        synchronized (mAdListenerLock) {
            if (mAdLayoutListener != null) {
                // 用户点击广告的回调
                mAdLayoutListener.onClickAd(sdkCode);
            }
        }
    }

    /**
     * 广告接收失败的回调
     */
    public void onFailedToReceiveAd(SDKBean sdkBean) {
        // An unknown code returns right after logging, with no timer re-armed and no failover, so
        // the cycle pauses until a focus or visibility change.
        switch (sdkBean.getSdkCode()) {
            case SdkType.CLOUD_AD:
                Log.i("AdLayout", "AdLayout onFailedToReceive");
                break;
            case SdkType.ADMOB_AD:
                Log.i("AdLayout", "Admob onFailedToReceive");
                break;
            case SdkType.YOUMI_AD:
                Log.i("AdLayout", "Youmi onFailedToReceive");
                break;
            case SdkType.WOOBOO_AD:
                Log.i("AdLayout", "Wooboo onFailedToReceive");
                break;
            case SdkType.ADWO_AD:
                Log.i("AdLayout", "Adwo onFailedToReceive");
                break;
            case SdkType.DOMOB_AD:
                Log.i("AdLayout", "Domob onFailedToReceive");
                break;
            case SdkType.WIYUN_AD:
                Log.i("AdLayout", "Wiyun onFailedToReceive");
                break;
            case SdkType.WAPS_AD:
                Log.i("AdLayout", "Waps onFailedToReceive");
                break;
            case SdkType.SMARTMAD_AD:
                Log.i("AdLayout", "Smartmad onFailedToReceive");
                break;
            case SdkType.MILLENNIAL_AD:
                Log.i("AdLayout", "Millennial onFailedToReceive");
                break;
            case SdkType.MOBCLIX_AD:
                Log.i("AdLayout", "Mobclix onFailedToReceive");
                break;
            case SdkType.MADVERTISE_AD:
                Log.i("AdLayout", "Madvertise onFailedToReceive");
                break;
            case SdkType.INMOBI_AD:
                Log.i("AdLayout", "Inmobi onFailedToReceive");
                break;
            case SdkType.TORROZA_AD:
                Log.i("AdLayout", "Torroza onFailedToReceive");
                break;
            case SdkType.APP_FLOOD:
                Log.i("AdLayout", "AppFlood onFailedToReceive");
                break;
            case SdkType.MOPUB_AD:
                Log.i("AdLayout", "Mopub onFailedToReceive");
                break;
            case SdkType.ADMARVEL_AD:
                Log.i("AdLayout", "Admarvel onFailedToReceive");
                break;
            case SdkType.AMOAD_AD:
                Log.i("AdLayout", "JaAmoad onFailedToReceive");
                break;
            case SdkType.ADLANTIS_AD:
                Log.i("AdLayout", "JaAdlantis onFailedToReceive");
                break;
            case SdkType.IMOBILE_AD:
                Log.i("AdLayout", "JaIMobile onFailedToReceive");
                break;
            case SdkType.SMARTAP_AD:
                Log.i("AdLayout", "SmarTap(JtadTag) onFailedToReceive");
                break;
            case SdkType.ADSTIR_AD:
                Log.i("AdLayout", "AdStir onFailedToReceive");
                break;
            default:
                Log.i("AdLayout", "unknow onFailedToReceive");
                return;
        }
        // Counts as the last response time, so the next refresh is timed from this failure.
        mLastReceiveAdTime = System.currentTimeMillis();

        if (sdkBean.getSdkCode() != SdkType.CLOUD_AD) {

            // BI
            BIInterface.adLaunch(new Date(), 0, "999999", "BG", 1, getActivityName());

            String networkRequestUrl = "http://stats.example/bbmf_boss/application_requestAdNetwork.action";
            // e.g. requested at 1000 ms and failed at 3400 ms gives a costTime of "2400".
            long requestTime = mLastReceiveAdTime - mLastRequestAdTime;
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("sessionId", AdManager.getSessionId());
                jsonParam.put("networkSDK", Integer.toString(sdkBean.getSdkCode()));
                jsonParam.put("success", "0");// 0:没有广告 1:有广告
                jsonParam.put("costTime", Long.toString(requestTime));
                AdLayoutLog.i(jsonParam.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            HttpHandler httpHandler = new HttpHandler(networkRequestUrl, jsonParam.toString());
            new Thread(httpHandler).start();
        }

        // A failover value of 0 means no failover source; the failure then only waits for the next
        // timed refresh.
        if (sdkBean.getFailover() != 0) {
            Message msg = new Message();
            msg.what = FAILOVER_SDK;
            msg.obj = sdkBean;
            mHandler.sendMessage(msg);
        } else {
            scheduleRefreshTimerIfEnabled();
        }

        synchronized (mAdListenerLock) {
            if (mAdLayoutListener != null) {
                mAdLayoutListener.onFailedToReceiveAd(sdkBean.getSdkCode());
            }
        }
    }

    /**
     * Records the response time, reports success statistics for non-CLOUD_AD sources, and queues
     * RECEIVE_AD so the view swap runs on the handler thread.
     */
    public void onReceiveAd(SDKBean sdkBean) {
        switch (sdkBean.getSdkCode()) {
            case SdkType.CLOUD_AD:
                Log.i("AdLayout", "AdLayout onReceiveAd");
                break;
            case SdkType.ADMOB_AD:
                Log.i("AdLayout", "Admob onReceiveAd");
                break;
            case SdkType.YOUMI_AD:
                Log.i("AdLayout", "Youmi onReceiveAd");
                break;
            case SdkType.WOOBOO_AD:
                Log.i("AdLayout", "Wooboo onReceiveAd");
                break;
            case SdkType.ADWO_AD:
                Log.i("AdLayout", "Adwo onReceiveAd");
                break;
            case SdkType.DOMOB_AD:
                Log.i("AdLayout", "Domob onReceiveAd");
                break;
            case SdkType.WIYUN_AD:
                Log.i("AdLayout", "Wiyun onReceiveAd");
                break;
            case SdkType.WAPS_AD:
                Log.i("AdLayout", "Waps onReceiveAd");
                break;
            case SdkType.SMARTMAD_AD:
                Log.i("AdLayout", "Smartmad onReceiveAd");
                break;
            case SdkType.MILLENNIAL_AD:
                Log.i("AdLayout", "Millennial onReceiveAd");
                break;
            case SdkType.MOBCLIX_AD:
                Log.i("AdLayout", "Mobclix onReceiveAd");
                break;
            case SdkType.MADVERTISE_AD:
                Log.i("AdLayout", "Madvertise onReceiveAd");
                break;
            case SdkType.INMOBI_AD:
                Log.i("AdLayout", "Inmobi onReceiveAd");
                break;
            case SdkType.TORROZA_AD:
                Log.i("AdLayout", "Torroza onReceiveAd");
                break;
            case SdkType.APP_FLOOD:
                Log.i("AdLayout", "AppFlood onReceiveAd");
                break;
            case SdkType.MOPUB_AD:
                Log.i("AdLayout", "Mopub onReceiveAd");
                break;
            case SdkType.ADMARVEL_AD:
                Log.i("AdLayout", "Admarvel onReceiveAd");
                break;
            case SdkType.AMOAD_AD:
                Log.i("AdLayout", "JaAmoad onReceiveAd");
                break;
            case SdkType.ADLANTIS_AD:
                Log.i("AdLayout", "JaAdlantis onReceiveAd");
                break;
            case SdkType.IMOBILE_AD:
                Log.i("AdLayout", "JaIMobile onReceiveAd");
                break;
            case SdkType.SMARTAP_AD:
                Log.i("AdLayout", "SmarTap(JtadTag) onReceiveAd");
                break;
            case SdkType.ADSTIR_AD:
                Log.i("AdLayout", "AdStir onReceiveAd");
                break;
            default:
                Log.i("AdLayout", "unknow onReceiveAd");
                return;
        }
        mLastReceiveAdTime = System.currentTimeMillis();

        if (sdkBean.getSdkCode() != SdkType.CLOUD_AD) {

            // BI
            BIInterface.adLaunch(new Date(), 1, "999999", "BG", 1, getActivityName());

            // Refreshes the time taken just above so costTime also includes the statistics call.
            mLastReceiveAdTime = System.currentTimeMillis();
            long requestTime = mLastReceiveAdTime - mLastRequestAdTime;

            String networkRequestUrl = "http://stats.example/bbmf_boss/application_requestAdNetwork.action";
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("sessionId", AdManager.getSessionId());
                jsonParam.put("networkSDK", Integer.toString(sdkBean.getSdkCode()));
                jsonParam.put("success", "1");// 0:没有广告 1:有广告
                jsonParam.put("costTime", Long.toString(requestTime));
                AdLayoutLog.i(jsonParam.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            HttpHandler httpHandler = new HttpHandler(networkRequestUrl, jsonParam.toString());
            new Thread(httpHandler).start();
        }

        // Sent before the host is notified, but the swap only happens when the handler processes
        // it, and it is dropped if the layout is hidden or destroyed.
        Message msg = new Message();
        msg.what = RECEIVE_AD;
        msg.obj = sdkBean;
        mHandler.sendMessage(msg);
        synchronized (mAdListenerLock) {
            if (mAdLayoutListener != null) {
                mAdLayoutListener.onReceiveAd(sdkBean.getSdkCode());
            }
        }
    }

    /**
     * 广告被点击的回调
     */
    public void onClickAd(SDKBean sdkBean) {
        // Only forwards to the host; statistics are sent by onClickAd(int).
        synchronized (mAdListenerLock) {
            if (mAdLayoutListener != null) {
                mAdLayoutListener.onClickAd(sdkBean.getSdkCode());
            }
        }
    }

    /**
     * Time of the last ACTION_DOWN; 0 after an ACTION_UP.
     */
    private long mActionDownTime;

    /**
     * Counts a click when down and up are less than a second apart, e.g. 300 ms counts and 1200 ms
     * does not.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 按下到抬起不足1秒视为一次点击
        if (mCurrentSDK != -1 && mCurrentSDK != SdkType.CLOUD_AD) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mActionDownTime = System.currentTimeMillis();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                long actionUpTime = System.currentTimeMillis();
                long elapsedTime = actionUpTime - mActionDownTime;
                if (elapsedTime < 1000) {
                    onClickAd(mCurrentSDK);
                }
                mActionDownTime = 0;
            }
        }

        // Never intercepts, so the ad view still receives the whole gesture.
        return false;
    }

    /**
     * Messages are dropped while the layout is hidden, so showing it again restarts the refresh
     * timer.
     */
    public void setVisibility(int visibility) {
        // Checked before super.setVisibility, because afterwards getVisibility would already
        // return VISIBLE and the change from hidden could no longer be detected.
        boolean shown = visibility == View.VISIBLE && getVisibility() != View.VISIBLE;
        super.setVisibility(visibility);
        if (shown) {
            scheduleRefreshTimerIfEnabled();
        }
    }

    /**
     * 窗口焦点变化时，暂停或恢复广告刷新
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Losing focus pauses and cancels refreshing; regaining it schedules from the last receive
        // time, so the remaining delay is kept.
        if (hasWindowFocus) {
            mPause = false;
            scheduleRefreshTimerIfEnabled();
        } else {
            mPause = true;
            cancelRefreshTimer();
        }
    }

    /**
     * 当Activity destroy时，同时调用这个域来销毁一些内容
     */
    public void onDestroy() {
        // The timer is cancelled and the listener cleared before the adapters are destroyed, so no
        // host callback follows teardown.
        cancelRefreshTimer();
        synchronized (mAdListenerLock) {
            mAdLayoutListener = null;
        }
        if (mCurrentAdBridge != null) {
            mCurrentAdBridge.destroy();
        }
        // While a refresh is loading, the bridge of the ad still shown is the last one.
        if (mLastAdBridge != null && mLastAdBridge != mCurrentAdBridge) {
            mLastAdBridge.destroy();
        }
        // Makes any message still queued be dropped and scheduling a no-op from here on.
        mLive = false;
    }

    /**
     * Returns the class name of the layout's context, e.g. the host Activity's class when created
     * with one.
     */
    private String getActivityName() {
        String activityName = getContext().getClass().getName();
        return activityName;
    }
}
