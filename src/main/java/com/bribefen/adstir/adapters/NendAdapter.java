/*
 * Creates a banner view from a third-party SDK loaded by reflection, using a spot id and an API
 * key read from the SDK-initial preferences, and posts it to the AdstirView's handler for display.
 * Missing settings mark this network stock-over so that the chooser picks another.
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

public class NendAdapter extends AdapterBase {

	private String TAG = "nendAdapter.";
	private Activity activity;
	/**
	 * These are static, so every instance shares the latest parsed values; getInstance reads them,
	 * so handle must set them first.
	 */
	private static int Spotid;
	private static String Apikey;
	private static final String ClassName = "net.nend.android.NendAdView";
	
	public NendAdapter(AdstirView adstirView, Context context) {
		super(adstirView, context);
		this.activity = adstirView.activityReference.get();
	}
	
	@Override
	public void handle(final Context context) {
		final AdstirView adstirView = this.adstirViewReference.get();
		if (adstirView == null) {
			return;
		}
		
		final Activity activity = adstirView.activityReference.get();
		
		if (activity != null){
			SharedPreferences pref = this.getSdkInitialPreference(context);
			
			//広告出す操作
			String[] id_key = pref.getString(Integer.toString(AdstirUtil.NETWORK_NEND), "").split(AdstirUtil.DELIMITER);
			if (id_key.length < 2) {
				// 設定が揃わない場合は在庫切れとして他のネットワークを選び直す
				adstirView.stockOver(Integer.toString(AdstirUtil.NETWORK_NEND));
				return;
			}
			// Integer.valueOf throws NumberFormatException when the first field is not a number,
			// and handle does not catch it.
			Spotid = Integer.valueOf(id_key[0]);
			Apikey = id_key[1];
			
			//nendinterface呼び出し
			View view = getInstance(activity);
			
			// Stock-over is reset before the view is known to exist; if reflection failed, view is
			// null and that null is posted.
			adstirView.resetRtbStockOver();
			AdstirView.ViewAdRunnable runnable = new AdstirView.ViewAdRunnable(adstirView, (ViewGroup)view);
			adstirView.handler.post(runnable);
		}
	}

	private View getInstance(Activity context) {
		Object nend = null;
		try {
			Class<?> nendClass = Class.forName(ClassName);
			if (nendClass != null) {
				Constructor<?> constructor = nendClass.getConstructor(
						new Class[] {Context.class, int.class, String.class});
				nend =constructor.newInstance(new Object[] {context, Spotid, Apikey});
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		// This is null when the class or constructor is unavailable or construction throws.
		return (View) nend;
	}

}
