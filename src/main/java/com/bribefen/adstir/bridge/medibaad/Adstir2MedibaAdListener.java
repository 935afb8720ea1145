package com.bribefen.adstir.bridge.medibaad;

import android.util.Log;

import java.lang.reflect.InvocationHandler;

import mediba.ad.sdk.android.openx.MasAdListener;

/**
 * Bridges the mediba listener to the InvocationHandler that MedibaAdAdapter sets: each event is
 * passed on with its name as the proxy argument, where the handler reads it by toString().
 */
public class Adstir2MedibaAdListener implements MasAdListener {
	private static final String TAG = "Adstir2MedibaAdListener";
	private InvocationHandler handler;

	public void setAdListener(InvocationHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceiveAd() {
		passOn("onReceiveAd");
	}

	@Override
	public void onFailedToReceiveAd() {
		passOn("onFailedToReceiveAd");
	}

	private void passOn(String event) {
		// Events that arrive before setAdListener are dropped.
		if (handler == null) {
			return;
		}
		try {
			// The event name goes in as the proxy argument. The method is looked up by the same
			// name, and both events take no arguments.
			handler.invoke(event, MasAdListener.class.getMethod(event), null);
		} catch (Throwable e) {
			Log.e(TAG, event, e);
		}
	}
}
