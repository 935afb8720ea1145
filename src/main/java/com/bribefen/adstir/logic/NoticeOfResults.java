/*
 * Reports stored ad impression counts for one ad spot to the report API, then subtracts what was
 * sent. notified() reads a private preference file whose keys have the form sdk_id:date and whose
 * values are int counts, and groups them by date. It sends one form-encoded POST per date,
 * carrying a JSON array of sdk_id and impression pairs plus app_id, version, user agent and, when
 * one is set, the spot number. Counts are reduced only after a 200 reply, so a failed or non-200
 * request leaves them in place for the next call.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.bribefen.adstir.util.AdstirUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配信集計情報登録API
 */
public class NoticeOfResults extends Base {

	//ログタグ
	private final String TAG = "NoticeOfResults";

	//アドスターアプリID
	private final String app_id;

	//アプリのライブラリバージョン
	private final String ver;

	//ユーザーエージェント
	private String ua = "Android_app";
	private static final String ua_format = "Android_app_%s_%d";

	//HTTP通信
	private final int HTTP_OK = 200;

	//枠番号
	private final Integer spotNo;

	/**
	 * コンストラクタ
	 * @param context
	 * @param app_id
	 * @param ver
	 * @param spotNo
	 */
	public NoticeOfResults(
			Context context,
			String app_id,
			String ver,
			Integer spotNo) {

		this.app_id	= app_id;
		this.ver = AdstirUtil.ADSTIR_SDK_VERSION;
		this.spotNo = spotNo;
		this.context = context;

		try {
			// The model is URL-encoded, so a model X 1 on API level 30 gives Android_app_X+1_30;
			// if encoding throws, ua keeps its default Android_app.
			this.ua = String.format(ua_format, URLEncoder.encode(Build.MODEL, "UTF-8"), Build.VERSION.SDK_INT);
		} catch (Exception e) {
			//不明時用
		}
	}

	/**
	 * 配信集計
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void notified() {

		//preference取得
		SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceDistributionResultKey(spotNo), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		Map<String, ?> keys = pref.getAll();
		Map<String, Map<String, String>> map4Date = new HashMap<String, Map<String, String>>();

		//Preference構築処理
		//日付ごとにmapを生成しそのmapに各SDKのデータを格納
		//結果map<日付、map<sdkid、impression>>
		Iterator iter = keys.keySet().iterator();
		while (iter.hasNext()) {
			String key = new String((String) iter.next());
			String[] keyArray = key.split(":");
			int keyArrayCount = keyArray.length;

			// A key without a colon has no date part and can never be reported, so it is deleted
			// at once; a key with more than one colon uses only its first two fields.
			if (keyArrayCount < 2) {
				editor.remove(key);
				editor.commit();
				continue;
			}

			String sdk_id = keyArray[0];
			String resultDate = keyArray[1];
			String impressionStr = Integer.toString(pref.getInt(key, 0));
			// Example: keys a:d1=3 and b:d1=5 end up in one inner map {a=3, b=5} under d1, which
			// becomes a single request.
			if (map4Date.containsKey(resultDate)) {
				Map<String, String> alreadyHash = map4Date.get(resultDate);
				alreadyHash.put(sdk_id, impressionStr);
				map4Date.put(resultDate, alreadyHash);
			} else {
				Map<String, String> newHash = new HashMap<String, String>();
				newHash.put(sdk_id, impressionStr);
				map4Date.put(resultDate, newHash);
			}
		}

		//HttpClient初期設定
 		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpparams = client.getParams();
		// Both the connect and the read timeout are 2000 ms; one client serves every date's
		// request and is shut down after the loop.
		HttpConnectionParams.setConnectionTimeout(httpparams, 2000);
		HttpConnectionParams.setSoTimeout(httpparams, 2000);
		String reqUrl = String.format("%s%s/", AdstirUtil.ADSTIR_API_DOMAIN, "report");

		//APIサーバへデータ送信
		iter = map4Date.keySet().iterator();
		while (iter.hasNext()) {

			String notifyDate = (String) iter.next();

			JSONObject bodyMap = new JSONObject();

			Map<String, String> resultMap = map4Date.get(notifyDate);
			JSONArray dataArray = new JSONArray();

			ArrayList<String> sdkList = new ArrayList<String>();

			// Each sdk_id adds one element such as {"sdk_id":"a","impression":"3"}, and its full
			// preference key is kept in sdkList so that the same entry can be reduced after a
			// successful send.
			for (String notifySdkId : resultMap.keySet()) {
				String imp = resultMap.get(notifySdkId);
				try {
					JSONObject jBody = new JSONObject();
					jBody.put("sdk_id", notifySdkId);
					jBody.put("impression", imp);
					dataArray.put(jBody);
				} catch (JSONException e) {
					Log.e(TAG, "JSONException", e);
				}
				// sdk_id + ":" + date
				sdkList.add(String.format("%s:%s", notifySdkId, notifyDate));
			}

			try {
				bodyMap.put("data", dataArray);
			} catch (JSONException e) {
				Log.e(TAG, "JSON Save Data Exception", e);
			}

			// リクエストを作成
			HttpPost request = new HttpPost(reqUrl);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Content-Type", "application/json; charset=UTF-8"));
			// The JSON body travels as the value of a form field named data.
			params.add(new BasicNameValuePair("data", bodyMap.toString()));

			params.add(new BasicNameValuePair("date", notifyDate));
			params.add(new BasicNameValuePair("ver", this.ver));
			params.add(new BasicNameValuePair("app_id", this.app_id));
			params.add(new BasicNameValuePair("ua", this.ua));

			if (spotNo != null) {
				params.add(new BasicNameValuePair("ad_spot_no", spotNo.toString()));
			}

			// レスポンスを取得する
			try {
				Log.d(TAG, "Report API URL: "  + reqUrl);
				Log.d(TAG, params.toString());
				// Any exception here, a timeout included, is caught below and only logged, leaving
				// this date's counts stored for a later call.
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(request);

				int responseCode = response.getStatusLine().getStatusCode();

				if (responseCode == HTTP_OK) {

					// 送信済みの集計データをpreferenceから削除(送信中に数えた分は残す)
					int c = sdkList.size();
					for (int i=0; i<c; i++) {
						String remove_key = sdkList.get(i);
						// The count that was sent is subtracted from the current stored value, so
						// impressions recorded while the request was in flight survive: stored 7,
						// sent 5, now 9 leaves 4. A result of zero or less removes the key.
						int left = pref.getInt(remove_key, 0) - Integer.parseInt(resultMap.get(remove_key.split(":")[0]));
						if (left > 0) {
							editor.putInt(remove_key, left);
						} else {
							editor.remove(remove_key);
						}
						editor.commit();
						Log.i(TAG, String.format("remove preference data, spotNo: %s, key: %s", spotNo, remove_key));
					}
				} else {
					Log.w(TAG, "Report API Warning. response code=" + responseCode);
				}
				// Consuming the entity releases the connection before the next date's request
				// reuses the client.
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
			} catch (Exception e) {
				Log.e(TAG, "Report API Exception", e);
			}
		}
		client.getConnectionManager().shutdown();
	}
}
