/*
 * Fetches each ad network's settings for an app and spot from the server and stores them in the
 * spot's SDK-initial preferences, which the adapters later read by network id. The constructor
 * runs execute at once, so the HTTP request blocks the calling thread. The first line of the
 * response is parsed as JSON with a "data" array. Each entry becomes a delimiter-joined string
 * whose fields depend on its sdk_id.
 */
package com.bribefen.adstir.logic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.util.AdstirUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitialSdkSetting extends Base{

	private final String TAG = "InitialSdkSetting";
	private final String app_id;
	private final Integer spotNo;
	private final int HTTP_OK = 200;
	
	public InitialSdkSetting(Context c, String id, Integer sNo) {
		app_id = id;
		spotNo = sNo;
		context = c;
		this.execute();
	}

	/**
	 * 各sdkの設定値をjsonで取得し、保存する。
	 */
	public void execute() {
		// The cast requires context to be an Activity, and it sits outside the try, so a
		// ClassCastException escapes; with no connection, nothing is fetched and the stored values
		// stay.
		if(AdstirUtil.networkStateCheck((Activity) context) == false) {
			Log.d(TAG, "Netowok is Not connect");
		} else {
			// ad_spot_no is appended only for a non-null spot, while the preference key is derived
			// from spotNo either way.
			StringBuilder reqUrlSb = new StringBuilder(String.format("%sinitial/?app_id=%s&ver=%s", AdstirUtil.ADSTIR_API_DOMAIN, app_id, AdstirUtil.ADSTIR_SDK_VERSION));
			if(spotNo != null) {
				reqUrlSb.append("&ad_spot_no=").append(spotNo);
			}
			String reqUrl = reqUrlSb.toString();
			Log.i("InitialSdkSettinghttprequest", reqUrl);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(reqUrl);
			HttpParams params = client.getParams();
			// Both connecting and each socket read are limited to 2000 ms; a timeout lands in the
			// general catch.
			HttpConnectionParams.setConnectionTimeout(params, 2000);
			HttpConnectionParams.setSoTimeout(params, 2000);
			final String delimiter = AdstirUtil.DELIMITER;
			HttpResponse response = null;
				try {
					response = client.execute(request);
					int responseCode = response.getStatusLine().getStatusCode();
					// Any other status code is ignored and leaves the stored settings unchanged.
					if (responseCode == HTTP_OK){
						Log.i("InitialSDKSetting", "requestOK");
						SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceSdkInitialKey(spotNo), Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
				        HttpEntity entity = response.getEntity();
				        InputStreamReader reader = new InputStreamReader(entity.getContent());
				        BufferedReader bufReader = new BufferedReader(reader);
				        // Only the first line is read, so the JSON must arrive on one line; a null
				        // line becomes "null" through the concatenation, and parsing that throws
				        // JSONException.
				        String line = bufReader.readLine();
						JSONObject json = new JSONObject("" + line);
						JSONArray data = json.getJSONArray("data");
						int dataCount = data.length();
						
						// Old settings are cleared only when the response lists at least one
						// network, so an empty array keeps them; the clear takes effect with the
						// first commit in the loop.
						if (dataCount != 0) {
							editor.clear();
						}
						for (int i = 0; i < dataCount; i++) {
							JSONObject dataPerSdk = data.getJSONObject(i);
							String sdkId = dataPerSdk.getString("sdk_id");
							String putValue = "";
							// A non-numeric sdk_id throws NumberFormatException into the general
							// catch, which stops the remaining entries; entries already committed
							// stay stored.
							Integer sdkIdval = Integer.valueOf(sdkId);
							switch (sdkIdval) {
							//バリューの処理
							//CASE文で各SDKの識別子に基づき処理を行う
							case AdstirUtil.NETWORK_ADMOB :
								putValue = dataPerSdk.getString("adUnitID");
								break;
							case AdstirUtil.NETWORK_ADSTA :
								// E.g. media "m1" and slot "s2" are stored as m1, delimiter, s2;
								// the adapters split on the same delimiter to recover the fields.
								putValue =String.format("%s%s%s",
										dataPerSdk.getString("ADSTA_MEDIA_ID"),
										delimiter,
										dataPerSdk.getString("ADSTA_SLOT_ID"));
								break;
							case AdstirUtil.NETWORK_ADMAKER :
								String SiteId = dataPerSdk.getString("SiteID");
								String ZoneId = dataPerSdk.getString("ZoneID");
								String AdUrl = dataPerSdk.getString("AdUrl");
								putValue = String.format("%s%s%s%s%s", 
										SiteId, delimiter, ZoneId, delimiter, AdUrl);
								break;
							case AdstirUtil.NETWORK_ADLANTIS :
								putValue = dataPerSdk.getString("publisherID");
								break;
							// Spot id comes first and API key second, matching the order
							// NendAdapter reads them back in.
							case AdstirUtil.NETWORK_NEND :
								putValue = String.format("%s%s%s",
										dataPerSdk.getString("spotID"),
										delimiter,
										dataPerSdk.getString("apiKey"));
								break;
							case AdstirUtil.NETWORK_I_MOBILE :
								putValue = String.format("%s%s%s",
										dataPerSdk.getString("mediaId"),
										delimiter,
										dataPerSdk.getString("spotId"));
								break;
							case AdstirUtil.NETWORK_AMOAD :
								putValue = dataPerSdk.getString("SID");
								break;
							case AdstirUtil.NETWORK_MEDIBA_AD :
								putValue = dataPerSdk.getString("auid");
								
								break;
							}
							if (sdkId == null) {
								// Exception sdk_idが無い場合
								Log.e(TAG, "sdk_id is blank.");
							} else {
								// Committing inside the loop saves each entry as it is processed,
								// so a failure on a later entry keeps the earlier ones.
								editor.putString(sdkId, putValue);
								editor.commit();
							}
						}
					}
				} catch (JSONException e) {
					// Exception JSONException
					Log.e(TAG, "JSONException. " , e);
				} catch (Exception e) {
					// Exception HttpREquestのFailed
						Log.e(TAG, "Failed HttpRequest. ", e);
				} finally {
					// Releases the connection manager on every path, including failures.
					client.getConnectionManager().shutdown();
				}
		}
	}
}
