/*
 * Loads a banner through the com.google.ads classes entirely by reflection, so this adapter
 * compiles and loads without that library on the class path. handle reads the unit id from the
 * spot's SDK preferences into a static field, then getInstance builds the view, requests an ad and
 * hooks up a dynamic-proxy listener. The finished view is posted to the AdstirView's handler; if
 * building it fails, the network is marked out of stock instead. ProxyListener turns the library's
 * callbacks into stock resets or stock-over marks on the same AdstirView.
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
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AdMobAdapter extends AdapterBase {
  private String TAG = "AdMobAdapter.";

  /**
   * Static, so it is shared by every instance and holds the id from the most recent handle call;
   * getInstance reads it right after handle sets it.
   */
  private static String adUnitID;

  private static final String ClassName = "com.google.ads.AdView";
  private static final String ListenerClassName = "com.google.ads.AdListener";
  private static final String AdRequestClassName = "com.google.ads.AdRequest";
  private static final String AdSizeClassName = "com.google.ads.AdSize";

  public AdMobAdapter( AdstirView display, Context context ) {
    super( display, context );
  }

  @Override
  public void handle( Context context ) {
    // Both the AdstirView and its activity are held weakly; if either has been collected, nothing
    // is loaded and nothing is reported.
    AdstirView adstirView = adstirViewReference.get();

    if ( adstirView != null ) {
      Activity activity = adstirView.activityReference.get();
      if ( activity != null ) {
        SharedPreferences pref = getSdkInitialPreference( context );
        // The key is the network constant as decimal text; a missing entry yields "" rather than
        // null.
        AdMobAdapter.setAdUnitID( pref.getString( Integer.toString( AdstirUtil.NETWORK_ADMOB ), "" ) );

        View view = this.getInstance( activity );
        if ( view == null ) {
          // Creation failed: this network is marked out of stock, so another is chosen.
          adstirView.stockOver( Integer.toString( AdstirUtil.NETWORK_ADMOB ) );
        } else {
          // The view is attached on the handler's thread.
          adstirView.handler.post( new AdstirView.ViewAdRunnable( adstirView, (ViewGroup) view ) );
        }
      }
    }
  }

  private View getInstance( Activity activity ) {
    Object adView = null;

    try {
      Class<?> clazz = Class.forName( ClassName );
      Class<?> adSizeClass = Class.forName( AdSizeClassName );
      Class<?> requestClass = Class.forName( AdRequestClassName );

      // Class.forName throws instead of returning null, so a missing library lands in the catch
      // below rather than failing this test.
      if ( clazz != null ) {
        Field field = adSizeClass.getField( "BANNER" );
        Object adSize = field.get( null );

        // AdView(Activity activity, AdSize size, String publisherId)
        Class<?>[] argsClass = new Class<?>[] { Activity.class, adSizeClass, String.class };
        Constructor<?> constructor = clazz.getConstructor( argsClass );
        // The concatenation turns a null id into the text "null" instead of passing null to the
        // constructor.
        Object[] args = new Object[] { activity, adSize, "" + AdMobAdapter.getAdUnitID() };
        adView = constructor.newInstance( args );

        Class<?> adViewClazz = adView.getClass();

        // adView.loadAd( AdRequest adRequest )
        Object adRequest = requestClass.newInstance();

        // The request comes from the request class's public no-argument constructor, and loadAd is
        // looked up by that exact parameter type.
        Method loadAd = adViewClazz.getMethod( "loadAd", requestClass );

        args = new Object[] { adRequest };
        loadAd.invoke( adView, args );

        // adView.setAdListener( AdListener adListener )
        Class<?> listenerClass = Class.forName( ListenerClassName );
        Method setAdListener = adViewClazz.getMethod( "setAdListener", listenerClass );

        ProxyListener listener = new ProxyListener();
        // The proxy implements the listener interface at run time, so every listener method the
        // library calls is routed to ProxyListener.invoke.
        args = new Object[] { Proxy.newProxyInstance( listenerClass.getClassLoader(), new Class[] { listenerClass }, listener ) };
        setAdListener.invoke( adView, args );

      }

    } catch ( Exception e ) {
      // Any reflection or load failure, including one after the view was constructed, discards the
      // view so that handle reports stock-over.
      Log.e( TAG, "Exception", e );
      adView = null;
    }

    return (View) adView;
  }

  /**
   * Inner rather than static, so it reads the enclosing adapter's weak reference each time a
   * callback arrives.
   */
  public class ProxyListener implements InvocationHandler {

    @Override
    public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable {
      Object ret = null;

      System.out.println( "method:" + method.getName() );
      // A callback after the AdstirView is collected is ignored.
      AdstirView adstirView = adstirViewReference.get();
      if ( adstirView == null ) {
        return ret;
      }
      // Callbacks are matched by method name only; the last three names are accepted and do
      // nothing.
      if ( method.getName().compareTo( "onReceiveAd" ) == 0 ) {
        adstirView.resetRtbStockOver();
      } else if ( method.getName().compareTo( "onFailedToReceiveAd" ) == 0 ) {
        // A failed load hands the network back to AdstirView as out of stock, just as a failed
        // construction does in handle.
        Log.w( TAG, "Admob ads is StockOver." );
        adstirView.stockOver( Integer.toString( AdstirUtil.NETWORK_ADMOB ) );
      } else if ( method.getName().compareTo( "onPresentScreen" ) == 0 ) {
      } else if ( method.getName().compareTo( "onDismissScreen" ) == 0 ) {
      } else if ( method.getName().compareTo( "onLeaveApplication" ) == 0 ) {
      }

      // Always null, which is what a void listener method expects.
      return ret;
    }

  }

  public static String getAdUnitID() {
    return adUnitID;
  }

  public static void setAdUnitID( String adUnitID ) {
    AdMobAdapter.adUnitID = adUnitID;
  }

}
