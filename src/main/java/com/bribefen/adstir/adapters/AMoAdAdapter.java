/*
 * Builds a third-party ad view by reflection from the class named in ClassName, so that class only
 * has to exist at run time. handle() checks that the owning AdstirView and its activity are still
 * alive, clears the RTB stock-over flag, builds the view on the calling thread and posts it
 * through ViewAdRunnable to pushSubView. The publisher id comes from the SDK preferences, stored
 * under this network's id.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

// ADStir的にはAMoADをRTBとして扱う
public class AMoAdAdapter extends AdapterBase {
	
	/**
	 * Loaded with Class.forName; if the class is absent, getInstance logs the error and returns
	 * null, and ViewAdRunnable then does nothing.
	 */
	private String ClassName = "jp.co.cyberagent.AMoAdView";
	private String TAG = "AMoADAdapter. ";
	public AMoAdAdapter(AdstirView variableAdDisplay, android.content.Context context) {
		super(variableAdDisplay, context);
	}
	
	@Override
	public void handle(Context context) {
		AdstirView adstirView = adstirViewReference.get();
		if (adstirView == null) {
			Log.e(TAG, "adstirView is blank.");
		} else {
			Activity activity = adstirView.activityReference.get();
			if (activity == null) {
				Log.e(TAG, "activity is blank.");
			} else {
				// stockOverによる再配信フラグを解除
				adstirView.resetRtbStockOver();
				// UIスレッド側にViewを渡す
				adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, (ViewGroup)getInstance(context)));
			}
		}
	}
	
	private View getInstance(Context context) {
		Object aMoAd = null;

		// Preferenceからsidを取得する。
		SharedPreferences pref = getSdkInitialPreference(context);
		// A missing id yields "", which is still passed to setSid.
		String publisherId = pref.getString(Integer.toString(AdstirUtil.NETWORK_AMOAD), "");
		
		Log.i(TAG + "publisherId", publisherId);
		try {
	        Class<?> aMoAdClass = Class.forName(ClassName);
	        if (aMoAdClass != null) {
	            // コンストラクタを取得する。
	            Class<?>[] argClasses = { Context.class };
	            // The class needs a public constructor taking only a Context; if any later
	            // reflective step throws, the partly configured instance is still returned.
	            Constructor<?> constructor = aMoAdClass.getConstructor(argClasses);
	            
	            // AMoAdオブジェクトを作成
	            Object[] argObj = { context };
	            aMoAd = constructor.newInstance(argObj);
	            Class<?> aMoAdInstanceClass = aMoAd.getClass();
	            
	            // sidの設定
	            Method setSid = aMoAdInstanceClass.getMethod("setSid", new Class[] {String.class});
	            Object[] argl = {publisherId};
	            setSid.invoke(aMoAd, argl);
	            Log.i(TAG + " setSid", publisherId);
	            	            
	            // パラメータの設定
	            ((View)aMoAd).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            Log.i(TAG + " setLayoutParam", "LayoutParam Set");
	          
	            // Intervalの設定
	            Method setInterval = aMoAdInstanceClass.getMethod("setInterval", new Class[] {int.class});
	            Object[] argi = {30000};
	            setInterval.invoke(aMoAd, argi);
	            Log.i(TAG + " setInterVal", "Interval Set");
	            
	            // リクエストの実行
	            Method requestFreshAd = aMoAdInstanceClass.getMethod("requestFreshAd");
	            // The ad is requested before the view is attached; the view is only added later on
	            // the UI thread.
	            requestFreshAd.invoke(aMoAd);
	            Log.i(TAG + " requestFreshAd", "Request Ad");
	        }
	    } catch (Exception e) {
	        Log.e(TAG, "Exception", e);
	    }
	    
	    // Null when the class is absent or its constructor failed.
	    return (View)aMoAd;
	}
}
