/*
 * Holds the shared constants for the ad SDK, namely the preference file and key names, numeric
 * network IDs, the enable/disable flags, the API base address and the request retry count,
 * together with two helpers. The key getters each pass one base key through
 * getPreferenceKeyBySpotNo, so every stored JSON kind has one shared entry plus one entry per spot
 * number. networkStateCheck is an independent check of the device's active connection.
 */
package com.bribefen.adstir.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * AdstirSDKで使う定数などを定義したユーティリティクラス
 */
public class AdstirUtil {
	/** SDKバージョンコード */
	public static final String ADSTIR_SDK_VERSION = "1.3.0";
	/** 1時間(秒) */
	public static int ONE_HOUR_SECOND = 3600;
	/** 30分(秒) */
	public static int UPDATE_WEIGHTS_SECOND = 1800;
	/** 区切り文字列 */
	public static String DELIMITER = ":delimiter:";
	/** プリファレンス名 */
	public static final String SDK_SETTINGS = "sdkSettings";

	/** レポーティングの保存キー */
	public static final String PREFERENCE_REPORTING_KEY = "reporting";
	
	/** SDK初期設定JSONの保存キー */
	static final String PREFERENCE_SDK_INITIAL_KEY = "initialSdkSettings";
	/** 配信・継続情報JSONの保存キー */
	static final String PREFERENCE_SETTING_SDK_DATA_KEY = "settingSdkData";
	/** ネットワーク優先順位JSONの保存キー */
	static final String PREFERENCE_PRIORITY_KEY = "distPriority";
	/** ネットワーク各重付け状況JSONの保存キー */
	static final String PREFERENCE_WEIGHT_STATUS_KEY = "distStatus";
	/** ネットワーク各重みJSONの保存キー */
	static final String PREFERENCE_WEIGHT_KEY = "distWeiths";
	/** ネットワークからの配信結果JSONの保存キー */
	static final String PREFERENCE_DISTRIBUTION_RESULT_KEY = "distResults";

	/** 無効 */
	public static final int DISABLE = 0;
	/** 有効 */
	public static final int ENABLE = 1;
	
	/** NetworkID:ADSTIR */
	public static final int NETWORK_ADSTIR = 7;
	/** NetworkID:ADMOB */
	public static final int NETWORK_ADMOB = 2;
	/** NetworkID:AD-Station */
	public static final int NETWORK_ADSTA = 3;
	/** NetworkID:AD-Maker */
	public static final int NETWORK_ADMAKER = 4;
	/** NetworkID:Adlantis */
	public static final int NETWORK_ADLANTIS = 5;
	/** NetworkID:AMoAd */
	public static final int NETWORK_AMOAD = 12;
	/** NetworkID:nend */
	public static final int NETWORK_NEND = 9;
	/** NetworkID:i-mobile */
	public static final int NETWORK_I_MOBILE = 10;
	/** NetworkID:メディバ */
	public static final int NETWORK_MEDIBA_AD = 26;
	/** NetworkID:RTB */
	public static final int NETWORK_RTB = 27;
	
	/** API接続先のドメイン */
	public static String ADSTIR_API_DOMAIN = "http://api.sdk-server.example/";

	/** リクエスト失敗時の繰り返し設定値 */
	public static final int requestAdRetryNum = 3;

	/**
	 * スポット番号に一致するキーを取得する
	 * @param key
	 * @param spotNo
	 * @return スポット番号に一致するキー
	 */
	static String getPreferenceKeyBySpotNo(String key,Integer spotNo) {
		// A null spotNo returns the base key unchanged, which is the shared (non-spot) entry.
		// Otherwise "_" and the number are appended: base "distPriority" with spotNo 12 gives
		// "distPriority_12". Different spot numbers therefore never overwrite each other or the
		// shared entry.
		if (spotNo != null) {
			StringBuilder sb = new StringBuilder(key);
			sb.append("_").append(spotNo);
			key = sb.toString();
		}
		
		return key;
	}
	
	/**
	 * スポット番号に一致するSDK初期設定JSONの保存キーを取得する
	 * @param spotNo スポット番号(NULLだと共通設定のキーが取得される)
	 * @return スポット番号に一致するSDK初期設定JSONの保存キー
	 */
	public static String getPreferenceSdkInitialKey(Integer spotNo) {
		// Spot 5 gives "initialSdkSettings_5" and null gives "initialSdkSettings". The five
		// getters below follow the same pattern with their own base key.
		return getPreferenceKeyBySpotNo(PREFERENCE_SDK_INITIAL_KEY, spotNo);
	}	
	/**
	 * スポット番号に一致する配信・継続情報JSONの保存キーを取得する
	 * @param spotNo スポット番号(NULLだと共通設定のキーが取得される)
	 * @return スポット番号に一致する配信・継続情報JSONの保存キー
	 */
	public static String getPreferenceSettingSdkDataKey(Integer spotNo) {
		return getPreferenceKeyBySpotNo(PREFERENCE_SETTING_SDK_DATA_KEY, spotNo);
	}
	/**
	 * スポット番号に一致する配信結果JSONの保存キーを取得する
	 * @param spotNo スポット番号(NULLだと共通設定のキーが取得される)
	 * @return スポット番号に一致する配信結果JSONの保存キー
	 */
	public static String getPreferenceDistributionResultKey(Integer spotNo) {
		return getPreferenceKeyBySpotNo(PREFERENCE_DISTRIBUTION_RESULT_KEY, spotNo);
	}
	/**
	 * スポット番号に一致するネットワーク各重みJSONの保存キーを取得する
	 * @param spotNo スポット番号(NULLだと共通設定のキーが取得される)
	 * @return スポット番号に一致するネットワーク各重みJSONの保存キー
	 */
	public static String getPreferenceWeightKey(Integer spotNo) {
		return getPreferenceKeyBySpotNo(PREFERENCE_WEIGHT_KEY, spotNo);
	}
	/**
	 * スポット番号に一致するネットワーク各重付け状況JSONの保存キーを取得する
	 * @param spotNo スポット番号(NULLだと共通設定のキーが取得される)
	 * @return スポット番号に一致するネットワーク各重付け状況JSONの保存キー
	 */
	public static String getPreferenceWeightStatusKey(Integer spotNo) {
		return getPreferenceKeyBySpotNo(PREFERENCE_WEIGHT_STATUS_KEY, spotNo);
	}
	/**
	 * スポット番号に一致するネットワーク優先順位JSONの保存キーを取得する
	 * @param spotNo スポット番号(NULLだと共通設定のキーが取得される)
	 * @return スポット番号に一致するネットワーク優先順位JSONの保存キー
	 */
	public static String getPreferencePriorityKey(Integer spotNo) {
		return getPreferenceKeyBySpotNo(PREFERENCE_PRIORITY_KEY, spotNo);
	}
	
	
	/**
	 * ネットワークステータスを確認する
	 * @param act
	 * @return ネットワークステータスを確認して接続先に繋げない場合はfalseを返す
	 */
	public static boolean networkStateCheck(Activity act) {
        // An Activity is required only because getSystemService is called on it to obtain the
        // connectivity service.
        ConnectivityManager manager = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // The result is true only when an active network exists and reports itself connected. No
        // active network (null info) gives false, and a network that is present but still
        // connecting also gives false.
        return !(info == null || !info.isConnected());
	}
}
