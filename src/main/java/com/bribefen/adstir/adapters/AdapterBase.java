/*
 * Serves as the base class and static factory for the ad-network adapters. A caller sets the
 * active network id with setActiveSDK; the static handle then maps that id to an adapter class
 * name, checks that the network's SDK class can be loaded, builds the adapter reflectively through
 * its (AdstirView, Context) constructor and calls the adapter's own handle. getAdapterExist runs
 * the same two checks for every known network to report which ones are usable. Each adapter keeps
 * only a weak reference to its AdstirView, so the view can be collected while a load is still in
 * progress.
 */
package com.bribefen.adstir.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public abstract class AdapterBase {

  /**
   * Static and shared by every adapter; this is the Context passed to each reflectively built
   * adapter.
   */
  protected static Context context;
  /**
   * The network id as decimal text; setActiveSDK sets it and each static handle call reads it, so
   * it applies to every AdstirView at once.
   */
  private static String ACTIVE_SDK;

  /**
   * Weak so that an adapter does not keep the view alive; every dereference has to allow for null.
   */
  protected final WeakReference<AdstirView> adstirViewReference;

  private static String TAG = "AdapterBase";

  /**
   * The Context argument is not stored here; subclasses receive it for their own use.
   */
  public AdapterBase( AdstirView display, Context con ) {
    adstirViewReference = new WeakReference<AdstirView>( display );
  }

  /**
   * Returns null when the id matches no case, the SDK class is absent or construction fails. A
   * null or non-numeric id makes Integer.valueOf throw NumberFormatException, which the last catch
   * logs.
   */
  private static AdapterBase getAdapter( AdstirView variableAdDisplay, String networkId ) {
    AdapterBase adapter = null;
    try {
      switch ( Integer.valueOf( networkId ) ) {
        case AdstirUtil.NETWORK_ADMOB:
          // The forName call is the real gate: it throws ClassNotFoundException when the SDK is
          // absent, so getNetworkAdapter is skipped.
          if ( Class.forName( "com.google.ads.AdView" ) != null ) {
            adapter = getNetworkAdapter( "com.bribefen.adstir.adapters.AdMobAdapter", variableAdDisplay );

          }

          break;
        case AdstirUtil.NETWORK_ADSTA:
          if ( Class.forName( "com.bribefen.adsta.AdView" ) != null ) {
            adapter = getNetworkAdapter( "com.bribefen.adstir.adapters.AdstaAdapter", variableAdDisplay );
          }
          break;
        case AdstirUtil.NETWORK_ADMAKER:
          if ( Class.forName( "jp.co.nobot.libAdMaker.libAdMaker" ) != null ) {
            adapter = getNetworkAdapter( "com.bribefen.adstir.adapters.AdMakerAdapter", variableAdDisplay );

          }
          break;
        case AdstirUtil.NETWORK_ADLANTIS:
          if ( Class.forName( "jp.Adlantis.Android.AdlantisView" ) != null ) {
            adapter = getNetworkAdapter( "com.bribefen.adstir.adapters.AdLantisAdapter", variableAdDisplay );
          }
          break;

        case AdstirUtil.NETWORK_ADSTIR:
          if ( Class.forName( "com.bribefen.adserver.AdServerView" ) != null ) {
            adapter = getNetworkAdapter( "com.bribefen.adstir.adapters.AdServerAdapter", variableAdDisplay );
          }
          break;

        case AdstirUtil.NETWORK_NEND:
          if ( Class.forName( "net.nend.android.NendAdView" ) != null ) {
            adapter = getNetworkAdapter( "com.bribefen.adstir.adapters.NendAdapter", variableAdDisplay );
          }
          break;

        case AdstirUtil.NETWORK_I_MOBILE:
          if ( Class.forName( "jp.co.imobile.android.AdView" ) != null ) {
            adapter = getNetworkAdapter( "com.bribefen.adstir.adapters.I_MobileAdapter", variableAdDisplay );
          }
          break;

        case AdstirUtil.NETWORK_AMOAD:
          if ( Class.forName( "jp.co.cyberagent.AMoAdView" ) != null ) {
            adapter = getNetworkAdapter( "com.bribefen.adstir.adapters.AMoAdAdapter", variableAdDisplay );
          }
          break;

        case AdstirUtil.NETWORK_MEDIBA_AD:
          // This network needs both its SDK class and the bridge listener class.
          if ( Class.forName( "mediba.ad.sdk.android.openx.MasAdView" ) != null && Class.forName( "com.bribefen.adstir.bridge.medibaad.Adstir2MedibaAdListener" ) != null ) {
            adapter = getNetworkAdapter( "com.bribefen.adstir.adapters.MedibaAdAdapter", variableAdDisplay );
          }
          break;
        case AdstirUtil.NETWORK_RTB:
          if ( Class.forName( "com.bribefen.adstir.rtb.RTBView" ) != null ) {
            adapter = getNetworkAdapter( "com.bribefen.adstir.adapters.RTBAdapter", variableAdDisplay );
          }
          break;

      }

    } catch ( ClassNotFoundException e ) {
      Log.e( TAG, "ClassNotFoundException", e );
    } catch ( Exception e ) {
      Log.e( TAG, "getAdapterException", e );
    }

    return adapter;
  }

  /**
   * Loads the adapter class by name and calls its public (AdstirView, Context) constructor, so
   * each adapter class must declare that exact signature.
   */
  private static AdapterBase getNetworkAdapter( String classPath, AdstirView variableAdDisplay ) {

    AdapterBase adapter = null;

    Class<? extends AdapterBase> clazz;
    try {
      clazz = (Class<? extends AdapterBase>) Class.forName( classPath );

      Constructor<? extends AdapterBase> cons = null;
      Class<?>[] cargs = new Class<?>[] { AdstirView.class, Context.class };
      try {
        cons = clazz.getConstructor( cargs );
      } catch ( SecurityException e ) {
        Log.e( TAG, "SecurityException", e );
      } catch ( NoSuchMethodException e ) {
        Log.e( TAG, "NoSuchMethodException", e );
      } catch ( Exception e ) {
        Log.e( TAG, "getNetworkAdapterException", e );
      }
      try {
        // インスタンス生成
        Object[] args = new Object[] { variableAdDisplay, context };
        // Passes the static context, since this method receives none of its own.
        adapter = cons.newInstance( args );
      } catch ( IllegalArgumentException e ) {
        Log.e( TAG, "IllegalArgumentException", e );
      } catch ( InstantiationException e ) {
        Log.e( TAG, "InstantiationException", e );
      } catch ( IllegalAccessException e ) {
        Log.e( TAG, "IllegalAccessException", e );
      } catch ( InvocationTargetException e ) {
        Log.e( TAG, "InvocationTargetException", e );
      }
    } catch ( ClassNotFoundException e1 ) {
      Log.e( TAG, "ClassNotFoundException", e1 );
    }

    // Null when the class, its constructor or the construction failed; each of these failures is
    // only logged.
    return adapter;
  }

  /**
   * Declared to throw Throwable, but getAdapter logs its own failures; an exception from the
   * adapter's handle passes straight through to the caller.
   */
  public static void handle( AdstirView variableAdDisplay, Context context ) throws Throwable {

    AdapterBase adapter = getAdapter( variableAdDisplay, ACTIVE_SDK );

    if ( adapter != null ) {
      adapter.handle( context );
    } else {
      // Reached for an unknown or unset network id as well as for a missing SDK.
      Log.e( TAG, "active ads is nothing." );
    }
  }

  public static void setActiveSDK( String activeSDK ) {
    ACTIVE_SDK = activeSDK;
  }

  /**
   * Starts the network-specific load for the AdstirView held in adstirViewReference.
   */
  public abstract void handle( Context context );

  /**
   * The preference file name comes from the AdstirView's spot number, and adapters read their
   * network settings from it under the network id's decimal text. This requires the AdstirView to
   * still be reachable, because the weak reference is dereferenced without a null check.
   */
  protected SharedPreferences getSdkInitialPreference( Context context ) {
    AdstirView adstirView = adstirViewReference.get();
    SharedPreferences pref = context.getSharedPreferences( AdstirUtil.getPreferenceSdkInitialKey( adstirView.getSpotNo() ), Context.MODE_PRIVATE );
    return pref;
  }

  /**
   * Each network's entry is AdstirUtil.ENABLE only when its SDK class loads, its adapter class
   * loads and the adapter can be constructed; otherwise it is DISABLE. The checks are independent,
   * so one missing SDK does not affect the others, and the adapters built along the way are
   * discarded.
   */
  public static Map<Integer, Integer> getAdapterExist( AdstirView variableAdDisplay ) {
    // The map starts empty and every block below puts exactly one key, so the result has an entry
    // for each of the ten networks.
    Map<Integer, Integer> networkExistMap = new HashMap<Integer, Integer>();
    // ADMOB・・・・・・・・・・・・・・・・・・・・・・
    // ClassCheck
    if ( classCheck( "com.google.ads.AdView" ) ) {
      // AdapterCheck
      if ( getNetworkAdapterExist( "com.bribefen.adstir.adapters.AdMobAdapter", variableAdDisplay ) ) {
        // Exist
        networkExistMap.put( AdstirUtil.NETWORK_ADMOB, AdstirUtil.ENABLE );
        Log.i( "NETWORK_ADMOB", "ExistSDK" );
      } else {
        // NotExist
        networkExistMap.put( AdstirUtil.NETWORK_ADMOB, AdstirUtil.DISABLE );
        Log.i( "NETWORK_ADMOB", "NotExistSDK" );
      }
    } else {
      // When the SDK class is missing, the adapter class is not checked at all.
      networkExistMap.put( AdstirUtil.NETWORK_ADMOB, AdstirUtil.DISABLE );
      Log.i( "NETWORK_ADMOB", "NotExistSDK" );
    }
    // ADSTA・・・・・・・・・・・・・・・・・・・・・・
    // ClassCheck
    if ( classCheck( "com.bribefen.adsta.AdView" ) ) {
      // AdapterCheck
      if ( getNetworkAdapterExist( "com.bribefen.adstir.adapters.AdstaAdapter", variableAdDisplay ) ) {
        // Exist
        networkExistMap.put( AdstirUtil.NETWORK_ADSTA, AdstirUtil.ENABLE );
        Log.i( "NETWORK_ADSTA", "ExistSDK" );
      } else {
        // NotExist
        networkExistMap.put( AdstirUtil.NETWORK_ADSTA, AdstirUtil.DISABLE );
        Log.i( "NETWORK_ADSTA", "NotExistSDK" );
      }

    } else {
      networkExistMap.put( AdstirUtil.NETWORK_ADSTA, AdstirUtil.DISABLE );
      Log.i( "NETWORK_ADSTA", "NotExistSDK" );
    }
    // RTB・・・・・・・・・・・・・・・・・・・・・・
    // ClassCheck
    if ( classCheck( "com.bribefen.adstir.rtb.RTBView" ) ) {
      // AdapterCheck
      if ( getNetworkAdapterExist( "com.bribefen.adstir.adapters.RTBAdapter", variableAdDisplay ) ) {
        // Exist
        networkExistMap.put( AdstirUtil.NETWORK_RTB, AdstirUtil.ENABLE );
        Log.i( "NETWORK_RTB", "ExistSDK" );
      } else {
        // NotExist
        networkExistMap.put( AdstirUtil.NETWORK_RTB, AdstirUtil.DISABLE );
        Log.i( "NETWORK_RTB", "NotExistSDK" );
      }

    } else {
      networkExistMap.put( AdstirUtil.NETWORK_RTB, AdstirUtil.DISABLE );
      Log.i( "NETWORK_RTB", "NotExistSDK" );
    }
    // ADMAKER・・・・・・・・・・・・・・・・・・・・・・
    // ClassCheck
    if ( classCheck( "jp.co.nobot.libAdMaker.libAdMaker" ) ) {
      // AdapterCheck
      if ( getNetworkAdapterExist( "com.bribefen.adstir.adapters.AdMakerAdapter", variableAdDisplay ) ) {
        // Exist
        networkExistMap.put( AdstirUtil.NETWORK_ADMAKER, AdstirUtil.ENABLE );
        Log.i( "NETWORK_ADMAKER", "ExistSDK" );
      } else {
        // NotExist
        networkExistMap.put( AdstirUtil.NETWORK_ADMAKER, AdstirUtil.DISABLE );
        Log.i( "NETWORK_ADMAKER", "NotExistSDK" );
      }
    } else {
      networkExistMap.put( AdstirUtil.NETWORK_ADMAKER, AdstirUtil.DISABLE );
      Log.i( "NETWORK_ADMAKER", "NotExistSDK" );
    }
    // ADLANTIS・・・・・・・・・・・・・・・・・・・・・・
    // ClassCheck
    if ( classCheck( "jp.Adlantis.Android.AdlantisView" ) ) {
      // AdapterCheck
      if ( getNetworkAdapterExist( "com.bribefen.adstir.adapters.AdLantisAdapter", variableAdDisplay ) ) {
        // Exist
        networkExistMap.put( AdstirUtil.NETWORK_ADLANTIS, AdstirUtil.ENABLE );
        Log.i( "NETWORK_ADLANTIS", "ExistSDK" );
      } else {
        // NotExist
        networkExistMap.put( AdstirUtil.NETWORK_ADLANTIS, AdstirUtil.DISABLE );
        Log.i( "NETWORK_ADLANTIS", "NotExistSDK" );
      }
    } else {
      networkExistMap.put( AdstirUtil.NETWORK_ADLANTIS, AdstirUtil.DISABLE );
      Log.i( "NETWORK_ADLANTIS", "NotExistSDK" );
    }
    // ADSTIR・・・・・・・・・・・・・・・・・・・・・・
    // ClassCheck
    if ( classCheck( "com.bribefen.adserver.AdServerView" ) ) {
      // AdapterCheck
      if ( getNetworkAdapterExist( "com.bribefen.adstir.adapters.AdServerAdapter", variableAdDisplay ) ) {
        // Exist
        networkExistMap.put( AdstirUtil.NETWORK_ADSTIR, AdstirUtil.ENABLE );
        Log.i( "NETWORK_ADSTIR", "ExistSDK" );
      } else {
        // NotExist
        networkExistMap.put( AdstirUtil.NETWORK_ADSTIR, AdstirUtil.DISABLE );
        Log.i( "NETWORK_ADSTIR", "NotExistSDK" );
      }
    } else {
      networkExistMap.put( AdstirUtil.NETWORK_ADSTIR, AdstirUtil.DISABLE );
      Log.i( "NETWORK_ADSTIR", "NotExistSDK" );
    }
    // NEND・・・・・・・・・・・・・・・・・・・・・・
    // ClassCheck
    if ( classCheck( "net.nend.android.NendAdView" ) ) {
      // AdapterCheck
      if ( getNetworkAdapterExist( "com.bribefen.adstir.adapters.NendAdapter", variableAdDisplay ) ) {
        // Exist
        networkExistMap.put( AdstirUtil.NETWORK_NEND, AdstirUtil.ENABLE );
        Log.i( "NETWORK_NEND", "ExistSDK" );
      } else {
        // NotExist
        networkExistMap.put( AdstirUtil.NETWORK_NEND, AdstirUtil.DISABLE );
        Log.i( "NETWORK_NEND", "NotExistSDK" );
      }
    } else {
      networkExistMap.put( AdstirUtil.NETWORK_NEND, AdstirUtil.DISABLE );
      Log.i( "NETWORK_NEND", "NotExistSDK" );
    }
    // AMOAD・・・・・・・・・・・・・・・・・・・・・・
    // ClassCheck
    if ( classCheck( "jp.co.cyberagent.AMoAdView" ) ) {
      // AdapterCheck
      if ( getNetworkAdapterExist( "com.bribefen.adstir.adapters.AMoAdAdapter", variableAdDisplay ) ) {
        // Exist
        networkExistMap.put( AdstirUtil.NETWORK_AMOAD, AdstirUtil.ENABLE );
        Log.i( "NETWORK_AMOAD", "ExistSDK" );
      } else {
        // NotExist
        networkExistMap.put( AdstirUtil.NETWORK_AMOAD, AdstirUtil.DISABLE );
        Log.i( "NETWORK_AMOAD", "NotExistSDK" );
      }
    } else {
      networkExistMap.put( AdstirUtil.NETWORK_AMOAD, AdstirUtil.DISABLE );
      Log.i( "NETWORK_AMOAD", "NotExistSDK" );
    }
    // I_MOBILE・・・・・・・・・・・・・・・・・・・・・・
    // ClassCheck
    if ( classCheck( "jp.co.imobile.android.AdView" ) ) {
      // AdapterCheck
      if ( getNetworkAdapterExist( "com.bribefen.adstir.adapters.I_MobileAdapter", variableAdDisplay ) ) {
        // Exist
        networkExistMap.put( AdstirUtil.NETWORK_I_MOBILE, AdstirUtil.ENABLE );
        Log.i( "NETWORK_I_MOBILE", "ExistSDK" );
      } else {
        // NotExist
        networkExistMap.put( AdstirUtil.NETWORK_I_MOBILE, AdstirUtil.DISABLE );
        Log.i( "NETWORK_I_MOBILE", "NotExistSDK" );
      }
    } else {
      networkExistMap.put( AdstirUtil.NETWORK_I_MOBILE, AdstirUtil.DISABLE );
      Log.i( "NETWORK_I_MOBILE", "NotExistSDK" );
    }
    // MEDIBA AD・・・・・・・・・・・・・・・・・・・・・・
    // ClassCheck
    if ( classCheck( "mediba.ad.sdk.android.openx.MasAdView" ) && classCheck( "com.bribefen.adstir.bridge.medibaad.Adstir2MedibaAdListener" ) ) {
      // AdapterCheck
      if ( getNetworkAdapterExist( "com.bribefen.adstir.adapters.MedibaAdAdapter", variableAdDisplay ) ) {
        // Exist
        networkExistMap.put( AdstirUtil.NETWORK_MEDIBA_AD, AdstirUtil.ENABLE );
        Log.i( "NETWORK_MEDIBAAD", "ExistSDK" );
      } else {
        // NotExist
        networkExistMap.put( AdstirUtil.NETWORK_MEDIBA_AD, AdstirUtil.DISABLE );
        Log.i( "NETWORK_MEDIBAAD", "NotExistSDK" );
      }
    } else {
      // If either of the two classes is missing, this network is disabled, matching getAdapter's
      // two-class condition.
      networkExistMap.put( AdstirUtil.NETWORK_MEDIBA_AD, AdstirUtil.DISABLE );
      Log.i( "NETWORK_MEDIBAAD", "NotExistSDK" );
    }
    return networkExistMap;
  }

  /**
   * Uses the same lookup as getNetworkAdapter but reports success as a boolean. It really
   * constructs an adapter with the static context and throws it away, so any work an adapter does
   * in its constructor runs here too.
   */
  private static boolean getNetworkAdapterExist( String classPath, AdstirView variableAdDisplay ) {
    boolean ret;
    Class<? extends AdapterBase> clazz;
    try {
      clazz = (Class<? extends AdapterBase>) Class.forName( classPath );
      Class<?>[] cargs = new Class<?>[] { AdstirView.class, Context.class };
      Constructor<? extends AdapterBase> cons;
      try {
        cons = clazz.getConstructor( cargs );
      } catch ( SecurityException e ) {
        Log.e( TAG, "SecurityException", e );
        return false;
      } catch ( NoSuchMethodException e ) {
        Log.e( TAG, "NoSuchMethodException", e );
        return false;
      } catch ( Exception e ) {
        Log.e( TAG, "getNetworkAdapterExistException", e );
        return false;
      }
      // ret is set to true before the call, so a normal construction leaves it true; each catch
      // below resets it to false.
      try {
        // インスタンス生成
        ret = true;
        Object[] args = new Object[] { variableAdDisplay, context };
        cons.newInstance( args );
      } catch ( IllegalArgumentException e ) {
        ret = false;
        Log.e( TAG, "IllegalArgumentException", e );
      } catch ( InstantiationException e ) {
        ret = false;
        Log.e( TAG, "InstantiationException", e );
      } catch ( IllegalAccessException e ) {
        ret = false;
        Log.e( TAG, "IllegalAccessException", e );
      } catch ( InvocationTargetException e ) {
        ret = false;
        Log.e( TAG, "InvocationTargetException", e );
      }
    } catch ( ClassNotFoundException e1 ) {
      ret = false;
      Log.e( TAG, "ClassNotFoundException", e1 );
    }
    return ret;
  }

  /**
   * Reports only whether the class can be found; forName signals absence by throwing
   * ClassNotFoundException, which maps to false. forName also initializes the class, so its static
   * initializer runs here.
   */
  private static boolean classCheck( String classPath ) {
    boolean ret;
    Class clazz;
    try {
      clazz = Class.forName( classPath );
      if ( clazz != null ) {
        ret = true;
      } else {
        ret = false;
      }
    } catch ( ClassNotFoundException e1 ) {
      ret = false;
    }
    return ret;
  }
}
