/*
 * Creates an ad view from the jp.co.imobile library by reflection, using media and spot ids stored
 * as integers in the spot's preferences. handle reports stock-over when no view comes back;
 * otherwise it resets stock-over and posts the view to the AdstirView's handler for display.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.reflect.Method;

public class I_MobileAdapter extends AdapterBase {

  private String TAG = "I_MobileAdapter";

  private static final String ClassName = "jp.co.imobile.android.AdView";

  public I_MobileAdapter( AdstirView display, Context con ) {
    super( display, con );
  }

  @Override
  public void handle( Context context ) {
    AdstirView adstirView = adstirViewReference.get();
    if ( adstirView == null ) {
      Log.e( TAG, "adstirView is blank." );
    } else {
      Activity activity = adstirView.activityReference.get();
      if ( activity == null ) {
        Log.e( TAG, "activity is blank." );
      } else {
        // A null result covers both unusable settings and a failed create.
        Object adView = setUpAdViewRequest( context );
        if ( adView == null ) {
          // A failed setup marks this network out of stock, so another is chosen.
          adstirView.stockOver( Integer.toString( AdstirUtil.NETWORK_I_MOBILE ) );
        } else {
          // Resets stock-over once the view is made, since this network has no failure callback
          // wired here.
          adstirView.resetRtbStockOver();
          adstirView.handler.post( new AdstirView.ViewAdRunnable( adstirView, (ViewGroup) adView ) );
        }
      }
    }

  }

  /**
   * Parses the stored value into media and spot ids, calls the library's static create(Context,
   * int, int), sets the layout and calls start. Returns null when the ids cannot be parsed or
   * create fails; if a later step fails after create succeeded, the created view is still
   * returned.
   */
  private Object setUpAdViewRequest( Context context ) {
    Log.d( TAG, "create setUpAdViewRequest." );
    SharedPreferences pref = getSdkInitialPreference( context );
    Log.d( TAG, "call Preference Object." );
    String iMobile = pref.getString( Integer.toString( AdstirUtil.NETWORK_I_MOBILE ), "" );
    // Example: "12", DELIMITER, "34" joined gives mediaId 12 and spotId 34; a plain "12" has no
    // part at index 1 and ends in the catch below.
    String[] splitIMobile = iMobile.split( AdstirUtil.DELIMITER );
    if ( splitIMobile == null ) {
      Log.e( TAG, "setUpAdViewRequest is NULL." );
    }

    int spotId = 0;
    int mediaId = 0;
    try {
      // A missing or non-numeric part makes no ad, for example a value with no delimiter.
      spotId = Integer.valueOf( splitIMobile[1] );
      mediaId = Integer.valueOf( splitIMobile[0] );
    } catch ( Exception e ) {
      Log.e( TAG, "i-mobile settings are not usable.", e );
      return null;
    }

    Log.i( TAG + "mediaId", mediaId + "" );
    Log.i( TAG + "spotId", spotId + "" );
    Object adView = null;

    try {
      Class<?> clazz = Class.forName( ClassName );
      if ( clazz != null ) {

        Method miCreate = clazz.getMethod( "create", Context.class, int.class, int.class );
        Object[] args = new Object[] { context, mediaId, spotId };
        // The null receiver invokes create as a static method, and the boxed Integers are unboxed
        // to its int parameters.
        adView = miCreate.invoke( null, args );
        Class<?> adViewClazz = adView.getClass();
        // AdViewのサイズを設定
        Log.i( TAG + " adView.create", "check" );
        ( (View) adView ).setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
        // AdViewを実行
        Method miStart = adViewClazz.getMethod( "start" );
        // start is looked up on the runtime class of the object create returned, not on the class
        // named in ClassName.
        miStart.invoke( adView );
        Log.i( TAG + " adView.start", "check" );
      }
    } catch ( Exception e ) {
      Log.e( TAG, "Exception", e );
    }

    return adView;
  }
}
