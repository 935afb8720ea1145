/*
 * A RelativeLayout that hosts one ad spot. The constructor reads the app id from the manifest and
 * sets up the shared Weights, then a background thread marks the spot as initialising, builds its
 * SDK settings, requests weights and posts back to the UI thread to choose a network. The chosen
 * id goes to AdapterBase, whose adapter builds the ad view and posts it through ViewAdRunnable to
 * pushSubView, which swaps it in and records an impression. While the view is attached, a
 * one-thread scheduler re-requests weights at a fixed rate, and stockOver reruns the whole init
 * path so another network can be chosen. APP_ID, weights and ACTIVE_NETWORK_ID are static, so
 * every instance shares them and the latest writer wins.
 */
package com.bribefen.adstir;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bribefen.adstir.adapters.AdapterBase;
import com.bribefen.adstir.logic.ChooseSdk;
import com.bribefen.adstir.logic.DistributionRecord;
import com.bribefen.adstir.logic.InitialSdkSetting;
import com.bribefen.adstir.logic.Weights;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** When your Activity's view hierarchy has one of these,
    the ads that your account gets will show up.
    One of these is required for any AdStir ads to appear.
 */
public class AdstirView extends RelativeLayout {
	
	/**
	 * Static, so the id read by the most recently constructed view is what every view and
	 * getAdstirAppId see.
	 */
	public static String APP_ID = "";
	
	/**
	 * Set by adHandler from ChooseSdk; pushSubView parses it as an integer and countImp records it
	 * with each impression.
	 */
	private static String ACTIVE_NETWORK_ID = null;
	private final Context context;
	public WeakReference<Activity> activityReference;
	public WeakReference<RelativeLayout> superViewReference;
	public ScheduledExecutorService scheduler;
	public final Handler handler = new Handler();
	private final String TAG = "AdstirView";
	/**
	 * Shared by all instances; each constructor replaces it, and the scheduled WeightRunnable
	 * reads whichever one is current.
	 */
	private static Weights weights;
	SharedPreferences statusPref;
	private boolean isFirst;
	private boolean isScheduled;
	private boolean hasWindow;
	/**
	 * May be null for a spot with no number; AdstirTerminate reads the key "-1" back as that null.
	 */
	private final Integer spotNo;
	

	public AdstirView(Activity context, Integer spotNo) {
		super(context);
		this.context = context;
		this.spotNo = spotNo;
		Log.i(TAG, "spotNo = " + this.spotNo);
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Log.i(TAG+"info", info.toString());
			Object id = info.metaData.get("ADSTIR_APP_ID");
			// If the meta-data lacks this key, id is null and toString throws, so the catch leaves
			// APP_ID unchanged.
			APP_ID = id.toString();
			Log.i(TAG+APP_ID, APP_ID);
			weights = new Weights(context);
			weights.setSpotNo(this.spotNo);
			weights.setParams(APP_ID);
			weights.init();
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		
		// This is a reference comparison. It is false only while the literal "" is still assigned,
		// which happens when the catch above ran before APP_ID was set.
		if (APP_ID != "") {
	        _init(context);
		}
		else {
			Log.e(TAG, "you need setting ADSTIR_APP_ID for AndroidManifest.xml.");
		}
	}
	
	@Deprecated
	public AdstirView(Activity context) {
		this(context, null);
	}
	
    protected void _init(Activity context) {
		
		activityReference = new WeakReference<Activity>(context);
		superViewReference = new WeakReference<RelativeLayout>(this);
		// All three flags start true; onWindowVisibilityChanged restarts init only after the first
		// INVISIBLE has cleared isFirst and the posted adHandler step has cleared isScheduled.
		isFirst = true;
		isScheduled = true;
		hasWindow = true;
		// The preference commits and the weight request run on this new thread; only adHandler is
		// posted back through handler.
		Thread initialSettings = new Thread(InitRunnable);
		initialSettings.start();
		this.setHorizontalScrollBarEnabled(false);
	    this.setVerticalScrollBarEnabled(false);
	}
    
    private Runnable InitRunnable = new Runnable() {
		@Override
		public void run() {
			SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceSettingSdkDataKey(spotNo), Context.MODE_PRIVATE);
			Log.i("init", "初期化開始");
			SharedPreferences.Editor editor = pref.edit();
			// adHandler clears this flag when no network is chosen ("0"), and AdstirTerminate
			// clears it when reporting.
			editor.putBoolean(AdstirUtil.SDK_SETTINGS, true); //初期化中
			editor.commit();
			@SuppressWarnings("unused")
			InitialSdkSetting iss =	new InitialSdkSetting(context, APP_ID, spotNo);
			weights.request();
			// handler was created on the thread that built the view, so adHandler and the
			// isScheduled reset run there, after weights.request() has returned.
			handler.post(new Runnable(){
				public void run() {
					adHandler(); //広告表示処理
					isScheduled = false;
				}
			} );
		}
	};
	
	
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == AdstirView.VISIBLE) {
        	setHasWindow(true);
        	// isScheduled is set before the thread starts, so a second VISIBLE arriving before the
        	// posted reset cannot start another init thread.
        	if (isScheduled == false && isFirst == false) { 
        		isScheduled = true;
	        	Thread init = new Thread(InitRunnable);
	        	init.start();
        	} else {
        		// Every other VISIBLE case, such as the first one or one while a run is pending,
        		// leaves hasWindow false.
        		setHasWindow(false);
        	}
        } else if (visibility == AdstirView.INVISIBLE) {
        	if (isFirst) {
        		isFirst = false;
        	}
        }
    }

	
    public void start() {
    	// Passing VISIBLE follows the same rules as a real visibility change, so it may start
    	// another init thread.
    	this.onWindowVisibilityChanged(AdstirView.VISIBLE);
    	adapterBaseRun();
    }
    
    public void stop() {
    	// superViewReference points at this view itself, so this removes whatever ad view is
    	// currently shown.
    	RelativeLayout superView = superViewReference.get();
    	if (superView != null) {
    		superView.removeAllViews();
    	}
    }
    

    /**
     * Marks the network id as out of stock in Weights, then reruns the whole init path on a new
     * thread so a different network can be chosen.
     */
    public void stockOver(String netWorkSDKID) {
    	weights.stockOver(netWorkSDKID);
		Thread thread = new Thread(InitRunnable);
		thread.start();
    }
    
	/**
	 * Refreshes the static weights shared by all views each time the scheduler fires.
	 */
	private static class WeightRunnable implements Runnable {
		public WeightRunnable(AdstirView adstirView) {
		}
		public void run() {
			weights.request();
		}
	}
	
	private void adHandler() {
		ChooseSdk chooseSdk = new ChooseSdk(context, this);
		chooseSdk.execute();
		// The chosen id is read through a static getter once execute() has run.
		ACTIVE_NETWORK_ID = ChooseSdk.getChooseSDKId();
		Log.i("AdstirView",""+ACTIVE_NETWORK_ID);
		// "0" means no network was chosen, so the initialising flag is cleared; start() still runs
		// below and passes "0" on to AdapterBase.
		if (ACTIVE_NETWORK_ID.equals("0")) {
			SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceSettingSdkDataKey(spotNo), Context.MODE_PRIVATE);
			pref.edit().putBoolean(AdstirUtil.SDK_SETTINGS, false).commit();
		}
		AdapterBase.setActiveSDK(ACTIVE_NETWORK_ID);
		// Inside start(), isScheduled is still true at this point, so onWindowVisibilityChanged
		// takes its else branch and only clears hasWindow before adapterBaseRun calls
		// AdapterBase.handle.
		start();
	}
	
    /** Replaces the currently displayed ad with the given view.
     */
    public void pushSubView(ViewGroup subView) {
    	RelativeLayout superView = superViewReference.get();
	    if (superView != null) {
			superView.removeAllViews();
			RelativeLayout.LayoutParams layoutParams;
			// NETWORK_ADLANTIS and NETWORK_I_MOBILE get a fixed height, and every other network
			// wraps its content; ACTIVE_NETWORK_ID must hold a decimal integer here or valueOf
			// throws.
			if(Integer.valueOf(ACTIVE_NETWORK_ID) != AdstirUtil.NETWORK_ADLANTIS && Integer.valueOf(ACTIVE_NETWORK_ID) != AdstirUtil.NETWORK_I_MOBILE) {
				layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				// ID 5と10の広告は高さを50dpに固定する
				DisplayMetrics metrics = new DisplayMetrics();
				((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
				// Converts 50 dp to pixels: density 1.5 gives 75 and 2.0 gives 100; the cast
				// truncates, so 0.75 gives 37.
				int adHeight = (int)(50 * metrics.density);
				Log.d("AdstirView", "Advertising height = " + adHeight);
				Log.d("AdstirView", "Metrics : density = " + metrics.density +
						" , hightPixels = " + metrics.heightPixels + " , widthPixels = " + metrics.widthPixels +
						" , xdpi = " + metrics.xdpi + " , ydpi = " + metrics.ydpi);
				layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, adHeight);
			}
			superView.addView(subView, layoutParams);
			// An impression is recorded only when the view was actually added, that is, when the
			// weak reference still resolved.
			countImp();
	    }
    }
    
    private void countImp() {
		// Built only for what its constructor does, using the network id and spot of the ad just
		// shown.
		new DistributionRecord(context, ACTIVE_NETWORK_ID, spotNo);
    }

	public boolean isHasWindow() {
		return hasWindow;
	}
	
	public void setHasWindow(boolean hasWindow) {
		this.hasWindow = hasWindow;
	}
	
	/**
	 * The per-spot status preferences hold one boolean per network id, defaulting to true; the RTB
	 * entry is written back to true only when it was false.
	 */
	public void resetRtbStockOver() {
		String rtbSymbol = String.valueOf(AdstirUtil.NETWORK_RTB);
		statusPref = context.getSharedPreferences(AdstirUtil.getPreferenceWeightStatusKey(this.getSpotNo()), Context.MODE_PRIVATE);
		if(!statusPref.getBoolean(rtbSymbol, true)) {
			SharedPreferences.Editor statusEditor = statusPref.edit();
			statusEditor.putBoolean(rtbSymbol, true);
			statusEditor.commit();
			Log.e(TAG, "one impression is Completed. rtbStockOver flag is cleared.");
		}
	}
	
	public String getAdstirAppId() {
		if(APP_ID == null) {
			Log.e(TAG, "Doesn't setting AdstirAppId.");
		}
		return APP_ID;
	}
	private void adapterBaseRun() {
		try {
			// Null until adHandler first runs, so calling start() before that only does the
			// visibility step.
			if (ACTIVE_NETWORK_ID != null) {
				AdapterBase.handle(this, context);
			}
		} catch (Throwable e) {
			Log.e(TAG, "adapterBaseRun Throwable", e);
		}

	}
	
	
	/**
	 * The adapters post this to handler so the ad view is added on the UI thread; the weak
	 * reference lets a discarded AdstirView be collected, and a null view or a collected
	 * AdstirView makes run do nothing.
	 */
	public static class ViewAdRunnable implements Runnable {
		public ViewAdRunnable(AdstirView adstirView, ViewGroup nextView) {
			this.adstirViewReference = new WeakReference<AdstirView>(adstirView);
			this.nextView = nextView;
		}

		private final WeakReference<AdstirView> adstirViewReference;
		private final ViewGroup nextView;
		
		public void run() {
			AdstirView adstirView = adstirViewReference.get();
			if (nextView != null && adstirView != null) {
				adstirView.pushSubView(this.nextView);
			}
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new scheduler is made on every attach, and onDetachedFromWindow shuts it down, so each
		// attach and detach pair owns exactly one.
		scheduler = Executors.newScheduledThreadPool(1);
		// 広告スポットが表示中は定期的にweightを取得し直す。
		scheduler.scheduleAtFixedRate(new WeightRunnable(this), AdstirUtil.UPDATE_WEIGHTS_SECOND, AdstirUtil.UPDATE_WEIGHTS_SECOND, TimeUnit.SECONDS);
		Log.i("AdstirView", "onAttachedToWindow");
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// shutdown() lets a refresh that is already running finish, but no new ones start.
		if (scheduler != null && !scheduler.isShutdown()) {
			scheduler.shutdown();
		}
	}
	
	public Integer getSpotNo() {
		return spotNo;
	}
	
}
