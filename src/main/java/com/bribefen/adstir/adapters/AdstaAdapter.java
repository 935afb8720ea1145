/*
 * Shows a banner from the com.bribefen.adsta library. handle builds its AdView from the media and
 * slot ids stored in the spot's preferences, initializes it with the activity, registers this
 * adapter as listener and posts the view to the AdstirView's handler. The receive and failure
 * callbacks reset or mark the network's stock-over on that AdstirView.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adsta.AdListener;
import com.bribefen.adsta.AdView;
import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

public class AdstaAdapter extends AdapterBase implements AdListener {

  private final String TAG = "AdstaAdapter";
  /**
   * Set in handle and used by onReceived, so handle must run before that callback.
   */
  AdstirView adstirView;

  public AdstaAdapter( AdstirView display, Context con ) {
    super( display, con );
  }

  @Override
  public void handle( Context context ) {

    adstirView = adstirViewReference.get();
    if ( adstirView == null ) {
      Log.e( TAG, "adstirView is blank." );
    } else {
      Activity activity = adstirView.activityReference.get();
      if ( activity != null ) {
        Log.e( TAG, "new Instance AdstaAdView" );
        // com.bribefen.adstaを使用

        AdView adstaView = AdstaAdView( adstirView, context );
        if ( adstaView == null ) {
          // Settings missing: this network is marked out of stock, so another is chosen.
          adstirView.stockOver( Integer.toString( AdstirUtil.NETWORK_ADSTA ) );
          return;
        }

        Log.e( TAG, activity.getClass().getName() );

        // The view is initialized with the live activity before the listener is set and before it
        // is handed to the handler.
        adstaView.init( activity );
        Log.e( TAG, "MicroAd init." );
        adstaView.setListener( this );
        adstirView.handler.post( new AdstirView.ViewAdRunnable( adstirView, adstaView ) );
      }
    }

  }

  protected AdView AdstaAdView( AdstirView adstirView, Context context ) {

    SharedPreferences pref = context.getSharedPreferences( AdstirUtil.getPreferenceSdkInitialKey( adstirView.getSpotNo() ), Activity.MODE_PRIVATE );
    String adstir = pref.getString( Integer.toString( AdstirUtil.NETWORK_ADSTA ), "" );
    // The preference under key "3" must contain at least two DELIMITER-separated parts, media id
    // then slot id; an empty or single-part value makes no view.
    String[] adstirInfo = adstir.split( AdstirUtil.DELIMITER );
    // split treats DELIMITER as a regular expression, and "" splits into a single empty part, so
    // an unset preference returns null here. Example: "m1", DELIMITER, "s1" joined gives mediaId
    // "m1" and slotId "s1"; any further parts are ignored.
    if ( adstirInfo.length < 2 ) {
      return null;
    }
    String mediaId = adstirInfo[0];
    String slotId = adstirInfo[1];

    AdView view = new AdView( context );
    view.setParam( mediaId, slotId, false );

    return view;
  }

  @Override
  public void onReceived() {
    adstirView.resetRtbStockOver();
    Log.i( TAG, "success to AdstaAd received." );
  }

  @Override
  public void onFailed() {
    Log.w( TAG, "failed to AdstaAd received." );

    // Re-reads the weak reference instead of using the field set in handle.
    adstirView = adstirViewReference.get();
    adstirView.stockOver( Integer.toString( AdstirUtil.NETWORK_ADSTA ) );
  }

}
