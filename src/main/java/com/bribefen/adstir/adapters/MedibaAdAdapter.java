/*
 * Builds an ad view from a third-party SDK that is found only at runtime through reflection, and
 * hands it to the host AdstirView for display. handle first checks that the view and its activity
 * are still alive. setUpMedibaAdRequest then reads the stored id from the SDK-initial preferences,
 * constructs the SDK view, sets the id, wires a listener and starts the view. The listener is a
 * bridge object whose callbacks reach ProxyListener, which resets the stock-over state when an ad
 * is received and marks this network stock-over when one fails, so another network can be chosen.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class MedibaAdAdapter extends AdapterBase {

	private String TAG = "MedibaAdAdapter";
	/**
	 * Holds the SDK's start method after it is looked up; it is set again on each setup.
	 */
	private Method start;
	
	private static final String ClassName = "mediba.ad.sdk.android.openx.MasAdView";
	private static final String ListenerClass = "mediba.ad.sdk.android.openx.MasAdListener";
	/**
	 * Bridge class that implements the SDK listener type and forwards its callbacks to an
	 * InvocationHandler; it is loaded by name like the SDK classes.
	 */
	private static final String BridgeListenerClassName = "com.bribefen.adstir.bridge.medibaad.Adstir2MedibaAdListener";

	public MedibaAdAdapter(AdstirView adstirView, Context context) {
		super(adstirView, context);
	}
	
	@Override
	public void handle(final Context context) {
		final AdstirView adstirView = this.adstirViewReference.get();
		if (adstirView == null) {
			Log.e(TAG, "adstirView is blank.");
			return;
		}
		final Activity activity = adstirView.activityReference.get();
		if (activity == null) {
			Log.e(TAG, "activity is blank.");
			return;
		}
		// The view is built on the calling thread but attached through the view's handler; if
		// setup failed, the runnable receives null.
		adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, (ViewGroup)setUpMedibaAdRequest(context)));
	}
		
	private final Object setUpMedibaAdRequest (Context context) {
		Log.d(TAG, "create MedibaAdRequest.");
		final SharedPreferences pref = getSdkInitialPreference(context);
		//SharedPreferences存在確認
		Log.d(TAG, "call Preference Object.");
		// The stored value is split on the shared delimiter, and only the first field is used as
		// the id; an unset key gives "", which splits to one empty field, so index 0 exists.
		String[] medibaAdInfo = pref.getString(Integer.toString(AdstirUtil.NETWORK_MEDIBA_AD), "").split(AdstirUtil.DELIMITER);
		//medibaAdInfoがNULLの場合
		if(medibaAdInfo == null){
			Log.e(TAG, "medibaAdInfo is NULL."); 
		}
		final String auID = medibaAdInfo[0];
		Object medibaAdView = null;
		
		// Any reflective failure (class absent, method missing, invocation error) is logged, and
		// whatever view was built so far is returned; if the constructor itself failed, the result
		// is null.
		try {
			Class<?> medibaAdClass = Class.forName(ClassName);
			
			if (medibaAdClass != null) {
				
				Class[] argClasses = { Context.class };
		        Constructor<?> constructor = medibaAdClass.getConstructor(argClasses);
		        Object[] argObj = { context };
				medibaAdView = constructor.newInstance(argObj);
				
				Class<?> medibaAdViewClass = medibaAdView.getClass();
				Method setAuidMethod = medibaAdViewClass.getMethod("setAuid", String.class);
				Object[] args = {auID};
				setAuidMethod.invoke(medibaAdView, args);
				
				
				// ProxyListener goes into the bridge, and the bridge is registered on the SDK
				// view, so callbacks are wired before start is invoked below.
				Class<?> medibaAdListenerClass = Class.forName(BridgeListenerClassName);
				Object medibaAdListener = medibaAdListenerClass.newInstance();
				
				Method adListenerMethod = medibaAdListener.getClass().getMethod("setAdListener", InvocationHandler.class);
				adListenerMethod.invoke(medibaAdListener, new ProxyListener());				
				Method medibaAdListenerMethod = medibaAdViewClass.getMethod("setAdListener", Class.forName(ListenerClass));
				medibaAdListenerMethod.invoke(medibaAdView, medibaAdListener);
				
				//mediba_ad start Methodに代入
				start = medibaAdViewClass.getMethod("start");
				//mediba_ad startMethod実行
				start.invoke(medibaAdView);
			}
		}catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		return medibaAdView;
	}
		
	/**
	 * Receives the callbacks forwarded by the bridge and always returns null; the view reference
	 * is re-read on each call, so callbacks that arrive after the view is gone do nothing.
	 */
	public class ProxyListener implements InvocationHandler {		
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable{
			Object result = null;
			final AdstirView adstirView = adstirViewReference.get();
			if (adstirView == null) {
				return result;
			}
			
			//成功
			if(proxy.toString().equals("onReceiveAd") || proxy.toString().equals("onReceiveRefreshedAd")) {
				adstirView.resetRtbStockOver();
			//失敗
			}else if(proxy.toString().equals("onFailedToReceiveAd") || proxy.toString().equals("onFailedToReceiveRefreshedAd")) {
					Log.w(TAG, "onFailedMedibaAd");
					adstirView.stockOver(Integer.toString(AdstirUtil.NETWORK_MEDIBA_AD));
			}
			return result;
		}
	}
}
