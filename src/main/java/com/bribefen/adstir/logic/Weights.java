/*
 * Downloads per-SDK weights and priorities for one ad spot and keeps them, with an availability
 * flag per SDK, in three private preference files keyed by sdk_id. setParams and setSpotNo must be
 * called before request(), because appId and spotNo build the URL and pick the files. stockOver
 * flags an SDK as unavailable and recounts the flagged ones. request() replaces the stored data
 * only when that count equals the number of stored weights or init() has been called, and only
 * when the response lists at least one entry.
 */
package com.bribefen.adstir.logic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.util.AdstirUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 広告の重みを管理する
 */

public class Weights extends Base {

	//ContextのTAG
	private final String TAG = "Weights";

	//HTTP通信
	private final int HTTP_OK = 200;

	//ブートチェック用
	private boolean initCheck = false;

	//初回起動チェック用
	private boolean isFirst;

	//在庫切れチェック用
	private int stockOverCheck;

	//アドスターアプリID
	private String appId;

	//枠番号
	private Integer spotNo;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public Weights(Context context) {
		this.context = context;
	}

	/**
	 * 重み情報取得
	 */
	public void request() {
		// 重み・ステータス・優先度のpreferenceを取得
		SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceWeightKey(spotNo), Context.MODE_PRIVATE);
		SharedPreferences statusPref = context.getSharedPreferences(AdstirUtil.getPreferenceWeightStatusKey(spotNo), Context.MODE_PRIVATE);
		SharedPreferences priorityPref = context.getSharedPreferences(AdstirUtil.getPreferencePriorityKey(spotNo), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();
		SharedPreferences.Editor statusEditor = statusPref.edit();
		// With stockOverCheck at its initial 0 and no stored weights, initCheck is true, as it is
		// when every stored SDK is flagged (3 stored, 3 flagged); otherwise it follows isFirst.
		SharedPreferences.Editor priorityEditor = priorityPref.edit();

		//データの有無の確認
		if (stockOverCheck == pref.getAll().size()) {
			//アプリ起動でなおかつ全てのステータスがfalseの場合
			initCheck = true;
		} else {
			//初回起動・アプリ内での初回呼び出し
			initCheck = !isFirst ? false : true;
		}

		//ネットワークの接続状態を調査
		if (!AdstirUtil.networkStateCheck((Activity) context)) {
			// The check below casts context to Activity, so a Weights built from any other Context
			// fails there; with no connection nothing is fetched and stored data stays as it is.
			Log.d(TAG, "Netowok is Not connect");
		} else {

			//URL接続用文字列生成
			Locale locale = Locale.getDefault();
			// Values are inserted as given, so a null appId becomes the text null; a Japanese
			// default locale appears as locale=ja_JP.
			StringBuilder reqUrlSb = new StringBuilder(String.format("%s%s/?app_id=%s&ver=%s&locale=%s",
							AdstirUtil.ADSTIR_API_DOMAIN,
							"weight",
							appId,
							AdstirUtil.ADSTIR_SDK_VERSION,
							locale));

			// spotNoがnullでない場合のみ、paramsに追加
			if (spotNo != null) {
				reqUrlSb.append("&ad_spot_no=").append(String.valueOf(spotNo));
			}

			//URL生成
			String reqUrl = reqUrlSb.toString();

			HttpGet request = new HttpGet(reqUrl);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 2000);
			HttpConnectionParams.setSoTimeout(params, 2000);

			Log.i(TAG, "requestUrl = " + reqUrl);

			try {
				HttpResponse response = client.execute(request);
				int responseCode = response.getStatusLine().getStatusCode();
				if (responseCode ==  HTTP_OK) {
					Log.i("weights", "requestOK");

					InputStream is = response.getEntity().getContent();
					InputStreamReader iReader = new InputStreamReader(is);
					BufferedReader bReader = new BufferedReader(iReader);
					StringBuilder strBuilder = new StringBuilder();
					// Only the first line of the body is read, so the JSON must arrive on one
					// line; an empty body appends the text null and the parse throws, which the
					// catch logs.
					strBuilder.append(bReader.readLine());

					JSONObject weightsJson = new JSONObject(strBuilder.toString());
					JSONArray weightsArray = weightsJson.getJSONArray("data");
					int weightDataCount = weightsArray.length();
					strBuilder.delete(0, responseCode);

					Log.i(TAG, "dataCount = " + weightDataCount);

					//ブート時にレスポンスに値があり、なおかつブートチェックがtrueの場合
					//各preferenceの初期化・アプリ内での初回呼び出し時にここを通る
					if (0 != weightDataCount && initCheck) {

						//各preferenceの値を初期化
						editor.clear();
						statusEditor.clear();
						priorityEditor.clear();
						//初回起動を切る
						isFirst = false;
						Log.i(TAG, "Preferences Init");

						//APIから受け取った値をキーと値で保持
						for (int i = 0; i < weightDataCount; i++) {
							// Each element needs weight, sdk_id and priority fields; a missing one
							// throws and ends the loop, though entries committed before it are
							// kept.
							JSONObject nodeData = weightsArray.getJSONObject(i);
							String weight = nodeData.getString("weight");
							String sdk_id = nodeData.getString("sdk_id");
							String priority = nodeData.getString("priority");
							editor.putString(sdk_id, weight);
							//ステータスはtrueを格納
							statusEditor.putBoolean(sdk_id, true);
							priorityEditor.putString(sdk_id, priority);
							// The clear calls take effect at the first commit, before its puts, so
							// the files end up holding only the response's SDKs, each with status
							// true.
							editor.commit();
							statusEditor.commit();
							priorityEditor.commit();
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception", e);
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * アプリIDの設定
	 * @param appId
	 */
	public void setParams(String appId) {
		this.appId = appId;
	}

	/**
	 * 枠番号の設定
	 * @param spotNo
	 */
	public void setSpotNo (Integer spotNo) {
		this.spotNo = spotNo;
	}

	/**
	 * 広告の在庫切れ確認
	 */
	public void stockOver(String sdkId){

		Log.i(TAG, "StockOver.");
		Log.i(TAG, "preferencesKey = " + AdstirUtil.getPreferenceWeightStatusKey(spotNo));
		SharedPreferences statusPref = context.getSharedPreferences(AdstirUtil.getPreferenceWeightStatusKey(spotNo), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = statusPref.edit();
		// A false status flags this SDK as out of stock until request() next rewrites the status
		// file.
		editor.putBoolean(sdkId, false);
		editor.commit();
		SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceWeightKey(spotNo), Context.MODE_PRIVATE);
		Map<String, ?> prefWeights = pref.getAll();
		// The count is rebuilt over the SDKs in the weight file, and an SDK with no status entry
		// counts as available through the true default. With three stored SDKs all flagged, the
		// count becomes 3 and the next request() reloads the data.
		stockOverCheck = 0;
		for (String sdkid : prefWeights.keySet()) {
			if (!statusPref.getBoolean(sdkid, true)) stockOverCheck++;
			Log.i(TAG, "StockOverCheck " + sdkid + " = " + statusPref.getBoolean(sdkid, true));
		}
	}
	/**
	 * アプリ内での初回呼び出し用
	 */
	public void init() {
		// Makes the next request() replace stored data when the response is non-empty.
		isFirst = true;
	}
}
