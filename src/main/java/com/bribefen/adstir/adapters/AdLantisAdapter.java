/*
 * Uses the same reflective pattern as the other adapters, with its own class name and a
 * setPublisherID setter. handle() checks that the AdstirView and its activity are alive, clears
 * the RTB stock-over flag, builds the view and posts it through ViewAdRunnable. pushSubView treats
 * this network as a fixed-height case.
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
import java.lang.reflect.Method;

public class AdLantisAdapter extends AdapterBase {

    /**
     * Loaded with Class.forName; if the class is absent, getInstance returns null and the posted
     * ViewAdRunnable does nothing.
     */
    private String ClassName = "jp.Adlantis.Android.AdlantisView";
    private String TAG = "AdlantisAdapter. ";

    public AdLantisAdapter(AdstirView variableAdDisplay, android.content.Context context) {
        super(variableAdDisplay, context);
    }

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
                // stockOverによる再配信フラグを解除
                adstirView.resetRtbStockOver();
                // UIスレッド側にViewを渡す
                adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, (ViewGroup)getInstance(context)));
            }
        }
    }

    private View getInstance(Context context) {
        Object adLantis = null;

        SharedPreferences pref = getSdkInitialPreference(context);
        // Read under this network's id; "" if nothing was stored.
        String publisherId = pref.getString(Integer.toString(AdstirUtil.NETWORK_ADLANTIS), "");
        try {
            Class<?> adLantisClass = Class.forName(ClassName);
            if (adLantisClass != null) {
                // コンストラクタを取得する。
                Class<?>[] argClasses = {Context.class};
                // If setPublisherID or the cast below throws, the already constructed instance is
                // still returned.
                Constructor<?> constructor = adLantisClass.getConstructor(argClasses);
                // インスタンス生成
                Object[] argObj = {context};
                adLantis = constructor.newInstance(argObj);
                Class<?> adLantisInstanceClass = adLantis.getClass();
                // setPublisherID
                Method setPublisherMethod = adLantisInstanceClass.getMethod("setPublisherID", String.class);
                Object[] args = {publisherId};
                setPublisherMethod.invoke(adLantis, args);
                // AdLantisをViewに変換しパラメータセット
                ((View)adLantis).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 50));
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }

        // Null when the class is absent or its constructor failed.
        return (View)adLantis;
    }
}
