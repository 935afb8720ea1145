/*
 * Shows an AdServerView built from the AdstirView's app id and spot number, and relays its receive
 * and failure callbacks back to that AdstirView. handle stores the AdstirView in a field that both
 * callbacks use, so handle has to run before either callback.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bribefen.adserver.AdServerListener;
import com.bribefen.adserver.AdServerView;
import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

public class AdServerAdapter extends AdapterBase implements AdServerListener {
	/**
	 * A strong reference set in handle, held alongside the weak one in the base class.
	 */
	AdstirView adstirView;
	private String TAG = "AdServerAdapter ";

	public AdServerAdapter( AdstirView display, Context context ) {
		super( display, context );
	}

	@Override
	public void handle( Context context ) {
		Log.e( TAG, "AdServer" );

		adstirView = adstirViewReference.get();
		if ( adstirView == null ) {
			Log.e( TAG, "adstirView is blank." );
		} else {
			Activity activity = adstirView.activityReference.get();
			if ( activity == null ) {
				Log.e( TAG, "activity is blank." );
			} else {

				AdServerView adServerView = AdServerAdView( adstirView, context );
				adServerView.setListener( this );

				adstirView.handler.post( new AdstirView.ViewAdRunnable( adstirView, adServerView ) );
			}
		}

	}

	private AdServerView AdServerAdView( AdstirView adStir, Context context ) {

		String mediaId = adStir.getAdstirAppId();
		// The spot number becomes the slot id as its decimal text.
		String slotId = String.valueOf( adStir.getSpotNo() );
		AdServerView view = new AdServerView( context );
		view.setParam( mediaId, slotId, false );

		return view;
	}

	@Override
	public void onReceived() {
		adstirView.resetRtbStockOver();
	}

	@Override
	public void onFailed() {
		Log.w( TAG, "failed on recieved AdServer ads." );
		// Failure is reported under NETWORK_ADSTIR, the id that getAdapter maps to this adapter.
		adstirView.stockOver( Integer.toString( AdstirUtil.NETWORK_ADSTIR ) );

	}
}
