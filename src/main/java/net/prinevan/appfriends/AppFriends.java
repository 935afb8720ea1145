/*
 * Reads a saved value from private preferences and parses an app-list JSON response, logging its
 * color settings and each page's apps through AdLayoutLog. The parser branches on resultCode: "1"
 * walks pages then apps, "0" means the cached copy is current, and anything else is logged as a
 * failure.
 */
package net.prinevan.appfriends;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import net.prinevan.ad.util.AdLayoutLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppFriends {
	private static final String PREFERENCES = "AppFriends";
	private static final String APPFRIENDKEY = "APPFRIENDKEY";
	
	/**
	 * Looks up the entry under APPFRIENDKEY in the private "AppFriends" preferences file; the
	 * returned string is not kept.
	 */
	public static void callAppFriends(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES, 
				Context.MODE_PRIVATE);
		prefs.getString(APPFRIENDKEY, null);
	}
	
	/**
	 * Fields are read with getString or getJSONArray, which throw JSONException when a key is
	 * missing, so one absent field ends parsing and goes to the catch below.
	 */
	private void decodeAppFriendsJSON(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String resultCode;
			String txtColor;
			String mainEndColor;
			String mainStartColor;
			String pageEndColor;
			String pageStartColor;
			String bottomEndColor;
			String bottomStartColor;
			String appFriendId;
			String appIcon;
			String appName;
			String url;
			String pageTitle;
			
			String version;
			String cacheKey;
			if(json.has("version")) {
				version = json.getString("version");
			}
			// A response without resultCode is treated as "-1", e.g. {"version":"2"} logs "Get
			// appFriend list failed : -1".
			if (!json.has("resultCode")) {
				resultCode = "-1";
			} else {
				resultCode = json.getString("resultCode");
			}
			if(resultCode.equals("1")) {
				cacheKey = json.getString("cacheKey");
				AdLayoutLog.i("cacheKey:" + cacheKey);
				mainStartColor = json.getString("mainStartColor");
				mainEndColor = json.getString("mainEndColor");
				txtColor = json.getString("textColor");
				pageStartColor = json.getString("pageStartColor");
				pageEndColor = json.getString("pageEndColor");
				bottomStartColor = json.getString("bottomStartColor");
				bottomEndColor = json.getString("bottomEndColor");
				AdLayoutLog.i("textColor:" + txtColor);
				AdLayoutLog.i("mainEndColor:" + mainEndColor);
				AdLayoutLog.i("mainStartColor:" + mainStartColor);
				AdLayoutLog.i("pageEndColor:" + pageEndColor);
				AdLayoutLog.i("pageStartColor:" + pageStartColor);
				AdLayoutLog.i("bottomEndColor:" + bottomEndColor);
				AdLayoutLog.i("bottomStartColor:" + bottomStartColor);
				
				JSONArray pagesArray = json.getJSONArray("pages");
				if(pagesArray != null && pagesArray.length() > 0) {
					// Logs each page title, then that page's apps in array order; nothing is
					// stored.
					for(int i = 0; i < pagesArray.length(); i++) {
						JSONObject pageObj = pagesArray.getJSONObject(i);
						pageTitle = pageObj.getString("title");
						AdLayoutLog.i("pageTitle:" + pageTitle);
						JSONArray appArray = pageObj.getJSONArray("apps");
						if(appArray != null && appArray.length() > 0) {
							for(int j = 0; j < appArray.length(); j++) {
								JSONObject appObj = appArray.getJSONObject(j);
								appFriendId = appObj.getString("appFriendId");
								appIcon = appObj.getString("appIcon");
								appName = appObj.getString("appName");
								url = appObj.getString("url");
								AdLayoutLog.i("appFriendId:" + appFriendId);
								AdLayoutLog.i("appIcon:" + appIcon);
								AdLayoutLog.i("appName:" + appName);
								AdLayoutLog.i("url:" + url);
							}
						}
					}
				}
				
			} else if (resultCode.equals("0")) {
				AdLayoutLog.i("AppFriends cache is latest data. ");
			} else {
				AdLayoutLog.e("Get appFriend list failed : " + resultCode);
			}
		} catch (Exception e) {
			AdLayoutLog.e("Get appFriend list failed : " + e.toString());
		}
	}
}
