/*
 * Shows the SDK's own real-time-bidding view: handle builds an RTBView with the app id and spot
 * number, registers this adapter as its listener and posts it for display. onFailed marks this
 * network stock-over so another can be chosen.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.rtb.RTBListener;
import com.bribefen.adstir.rtb.RTBView;
import com.bribefen.adstir.util.AdstirUtil;

public class RTBAdapter extends AdapterBase implements RTBListener {
	
	// TAG
	private String TAG = "RTBAdapter";
	// RTB View
	private RTBView rv;
	/**
	 * The view and activity are captured once at construction and held directly, so handle checks
	 * these fields, not the current state of the base class's reference.
	 */
	private AdstirView adstirView;
	private Activity activity;

	public RTBAdapter(AdstirView adstirView, Context context) {
		super(adstirView, context);
		this.adstirView = adstirView;
		this.activity = adstirView.activityReference.get();
	}

	@Override
	public void handle(final Context context) {
		if (adstirView == null) {
			Log.e(TAG, "adstirView is blank.");
			return;
		} else if(activity == null) {
			Log.e(TAG, "activity is blank.");
			return;
		}
		rv = new RTBView(context);
		rv.setParams(adstirView.getAdstirAppId(), Integer.toString(adstirView.getSpotNo()));
		rv.setAdListener(this);		
		adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, rv));
   	} 

	@Override
	public void onReceived(){
		Log.i(TAG, "onReceived by RTBAdapter.");
	}

	@Override
	public void onFailed(){
		Log.w(TAG, "Failed on recieved RTB Request.");
		adstirView.stockOver(Integer.toString(AdstirUtil.NETWORK_RTB));
	}	

}
