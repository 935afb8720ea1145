/*
 * Creates an ad view by reflection, sets its public siteId and zoneId fields and its URL, attaches
 * a listener built with a dynamic Proxy, and starts it. If setup yields no object, handle()
 * reports this network as out of stock, and AdstirView reruns init to pick another network;
 * otherwise the view is posted through ViewAdRunnable. Later callbacks reach ProxyListener: a
 * received ad clears the RTB stock-over flag, and a failure reports stock-over again.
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
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

// アドインストリームとして扱う
public class AdMakerAdapter extends AdapterBase {

    private static final String ClassName = "jp.co.nobot.libAdMaker.libAdMaker";
    private static final String ListenerClassName = "jp.co.nobot.libAdMaker.AdMakerListener";
    /**
     * Looked up again on each setup and overwritten each time.
     */
    private Method start;
    
	private String TAG = "AdMakerAdapter";
	public AdMakerAdapter(AdstirView variableAdDisplay, Context context) {
		super(variableAdDisplay, context);
	}
	
    @SuppressWarnings("rawtypes")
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
               // Unlike the other adapters, the RTB flag is not cleared here but in ProxyListener
               // once an ad is received.
               Object adMaker = setUpAdMakerRequest(context);
               if (adMaker == null) {
                   // 広告を作れない場合は在庫切れとして他のネットワークを選び直す
                   adstirView.stockOver(Integer.toString(AdstirUtil.NETWORK_ADMAKER));
               } else {
                   adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, (ViewGroup)adMaker));
               }

            }
        }
    }
    
    private Object setUpAdMakerRequest(Context context) {
        Log.d(TAG, "create AdMakerRequest.");
        Object adMaker = null;
        SharedPreferences pref = getSdkInitialPreference(context);
        Log.d(TAG, "call Preference Object.");
        // Key 4 holds siteId, zoneId and the URL joined by the delimiter; unset or with fewer
        // than three parts, no ad is made.
        String[] adMakerInfo = pref.getString(Integer.toString(AdstirUtil.NETWORK_ADMAKER), "").split(AdstirUtil.DELIMITER);
        if (adMakerInfo.length < 3) {
            Log.e(TAG, "adMakerInfo is short.");
            return null;
        }
        // Any parts after the third are ignored.
        String siteId = adMakerInfo[0];
        String zoneId = adMakerInfo[1];
        String adUrl = adMakerInfo[2];
        Log.d(TAG + "siteId",siteId);
        Log.d(TAG + "zoneId",zoneId);
        Log.d(TAG + "adUrl",adUrl);
        
        try {
            // If a step after the constructor throws, the partly set object is still returned and
            // posted, so for example a missing listener class still shows the view.
            Class<?> adMakerClass = Class.forName(ClassName);
            if (adMakerClass != null) {
            	// コンストラクタを取得する。
                Class<?>[] argClasses = { Context.class };
                Constructor<?> constructor = adMakerClass.getConstructor(argClasses);
                
                // AdMakerオブジェクトの作成
                Object[] argObj = { context };
                adMaker = constructor.newInstance(argObj);
                Class<?> adMakerInstanceClass = adMaker.getClass();
                
                // siteIdとzoneIdの設定
                Field siteIdField = adMakerInstanceClass.getField("siteId");
                Field zoneIdField = adMakerInstanceClass.getField("zoneId");
                siteIdField.set(adMaker, siteId);
                zoneIdField.set(adMaker, zoneId);
                
                // URLの設定
                Method adUrlMethod = adMakerInstanceClass.getMethod("setUrl", new Class[] { String.class });
                Object[] args = {adUrl};
                adUrlMethod.invoke(adMaker, args);
                
                // AdMakerListenerの設定。Proxyクラスを利用し、interface経由でListenerの振舞いを実装する。
                Class<?> adMakerListenerClass = Class.forName(ListenerClassName);
                Method adListenerMethod = adMakerInstanceClass.getMethod("setAdMakerListener", new Class[] { adMakerListenerClass });
                // The proxy implements the listener interface at run time, so every listener call,
                // whatever its name, lands in ProxyListener.invoke.
                Object[] argsl = { Proxy.newProxyInstance(adMakerListenerClass.getClassLoader(), new Class[] { adMakerListenerClass }, new ProxyListener()) };
                adListenerMethod.invoke(adMaker, argsl);

                // startメソッドを取得し、実行
                start = adMakerInstanceClass.getMethod("start");
                // start runs on the thread that called handle, before the view is posted for
                // adding.
                start.invoke(adMaker);       
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return adMaker;
    }
    
    // ProxyListenerの設定
    public class ProxyListener implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        	// Returns null for every call, which suits listener methods declared void.
        	Object result = null;
        	AdstirView adstirView = adstirViewReference.get();
        	if (adstirView == null) {
        		return result;
        	}
            // Matches by method name only; callbacks with any other name do nothing.
            if (method.getName().compareTo("onReceiveAdMaker") == 0) {
            	// stockOverによる再配信フラグを解除
                adstirView.resetRtbStockOver();
            } else if (method.getName().compareTo("onFailedToReceiveAdMaker") == 0) {
                Log.w(TAG, "onFailedAdMaker");
                // This may fire after handle has already posted the view, and it then starts a new
                // network choice.
                adstirView.stockOver(Integer.toString(AdstirUtil.NETWORK_ADMAKER));
            }
            return result;
        }
    }
}
