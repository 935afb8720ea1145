/*
 * Reports ad analytics in two ways. adLaunch and adClick log their fields through Logger and pass
 * them on to AdLayoutBiEvent, but only when that class can be loaded at runtime; getAdType builds
 * the ad-type code they carry from a show type and a popup type. The upload methods build a JSON
 * record of an ad show or click, tagged with AdManager's session id, and post it to a fixed URL on
 * a background thread.
 */
package net.prinevan.ad.util;

import android.util.Log;

import com.menue.sh.adlayoutbi.analytics.AdLayoutBiEvent;

import java.util.Date;

import net.prinevan.ad.http.HttpHandler;
import net.prinevan.ad.manager.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BIInterface {
	public static final int SHOWTYPE_BANNER = 0;
	public static final int SHOWTYPE_ICON = 1;
	public static final int SHOWTYPE_PUSH = 2;

	public static final int POPUPTYPE_JUMP = 0;
	public static final int POPUPTYPE_POPUP_AD1 = 1;
	public static final int POPUPTYPE_POPUP_AD2 = 2;
	public static final int POPUPTYPE_POPUP_APP_LIST = 3;

	/**
	 * Maps each supported pair of show type and popup type to a short code; for example, an icon
	 * with an app-list popup gives "IPLG".
	 */
	public static String getAdType(int showType, int popupType) {
		String adType = null;

		if (showType == SHOWTYPE_BANNER && popupType == POPUPTYPE_JUMP)
			adType = "BG";
		else if (showType == SHOWTYPE_BANNER && popupType == POPUPTYPE_POPUP_AD1)
			adType = "BP1G";
		else if (showType == SHOWTYPE_BANNER && popupType == POPUPTYPE_POPUP_AD2)
			adType = "BP2G";
		else if (showType == SHOWTYPE_ICON && popupType == POPUPTYPE_JUMP)
			adType = "IG";
		else if (showType == SHOWTYPE_ICON && popupType == POPUPTYPE_POPUP_AD1)
			adType = "IP1G";
		else if (showType == SHOWTYPE_ICON && popupType == POPUPTYPE_POPUP_AD2)
			adType = "IP2G";
		else if (showType == SHOWTYPE_ICON && popupType == POPUPTYPE_POPUP_APP_LIST)
			adType = "IPLG";
		else if (showType == SHOWTYPE_PUSH && popupType == POPUPTYPE_POPUP_AD1)
			adType = "PP1G";
		else if (showType == SHOWTYPE_PUSH && popupType == POPUPTYPE_POPUP_AD2)
			adType = "PP2G";
		else if (showType == SHOWTYPE_PUSH && popupType == POPUPTYPE_POPUP_APP_LIST)
			adType = "PPLG";

		// Pairs with no branch, such as a banner with an app-list popup or a push with a jump,
		// return null.
		return adType;
	}

	public static void adLaunch(Date launchDate, int launchResult, String adId, String adType,
			int step, String activityName) {
		// Forwarding is skipped entirely when the analytics class is absent, so launches and
		// clicks are then neither logged nor reported.
		if (existClassName()) {
			Logger.getLogger().i("launchResult: " + launchResult);
			Logger.getLogger().i("adId: " + adId);
			Logger.getLogger().i("adType: " + adType);
			Logger.getLogger().i("step: " + step);
			Logger.getLogger().i("activityName: " + activityName);

			AdLayoutBiEvent.adLaunch(launchDate, launchResult, adId, adType, step, activityName);
		}
	}

	public static void adClick(Date launchDate, String clickUrl, String adId, String adType,
			int step, String activityName) {
		if (existClassName()) {
			Logger.getLogger().i("clickUrl: " + clickUrl);
			Logger.getLogger().i("adId: " + adId);
			Logger.getLogger().i("adType: " + adType);
			Logger.getLogger().i("step: " + step);
			Logger.getLogger().i("activityName: " + activityName);

			AdLayoutBiEvent.adClick(launchDate, clickUrl, adId, adType, step, activityName);
		}
	}

	/**
	 * Uses a reflective class lookup so the analytics library stays optional; when it is missing,
	 * the lookup exception's stack trace is printed and false is returned.
	 */
	private static boolean existClassName() {
		boolean exist = false;
		String classname = "com.menue.sh.adlayoutbi.analytics.AdLayoutBiEvent";
		try {
			Class.forName(classname);
			exist = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return exist;
	}

	/**
	 * 上传广告数据分析
	 */
	private static void uploadAnalysisLog(final String aId, final String adGroupId,
			final String target, final boolean isClick, final boolean isSuccess,
			final String channel, final String clickUrl) {
		JSONObject jsonParam = new JSONObject();
		try {
			// A failed session id is only logged here; the record is still built and sent with
			// that id.
			if (AdManager.getSessionId().equals(AdManager.FAILED_SESSION_ID)) {
				Log.e("sessionid", "sessionid: -1");
			}
			jsonParam.put("sessionId", AdManager.getSessionId());
			// Ids that are not numeric are sent as 0, because stringToInt falls back to 0 on a
			// parse failure.
			jsonParam.put("adId", stringToInt(aId));
			jsonParam.put("adGroupId", stringToInt(adGroupId));
			jsonParam.put("target", target);
			jsonParam.put("isClick", isClick);
			jsonParam.put("isSuccess", isSuccess);
			// A null channel or click URL is sent as an empty string, so the JSON always has both
			// keys.
			jsonParam.put("channel", channel == null ? "" : channel);
			jsonParam.put("clickUrl", clickUrl == null ? "" : clickUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = "http://ads.sample-host.example/bbmf_boss/ad_saveAdLog.action";
		HttpHandler httpHandler = new HttpHandler(url, jsonParam.toString(), null);
		// The POST runs on its own new thread so the caller never blocks, and nothing here waits
		// for or checks the response.
		new Thread(httpHandler).start();
	}

	/**
	 * 上传点击广告数据分析
	 */
	public static void uploadAnalysisLogClick(final String aId, final String adGroupId,
			final String target) {
		// A click is always recorded as successful, with no channel or click URL.
		uploadAnalysisLog(aId, adGroupId, target, true, true, null, null);
	}

	/**
	 * 上传显示广告数据分析
	 */
	public static void uploadAnalysisLogShow(final String aId, final String adGroupId,
			final String target, boolean isSuccess) {
		// A show passes the caller's success flag through, so failed displays can also be counted.
		uploadAnalysisLog(aId, adGroupId, target, false, isSuccess, null, null);
	}

	/**
	 * 上传点击三方广告数据分析
	 */
	public static void uploadThreePartAnalysisLogClick(final String aId, final String adGroupId,
			final String target, final String channel, final String clickUrl) {
		// Third-party clicks are the only uploads that carry a channel and a click URL.
		uploadAnalysisLog(aId, adGroupId, target, true, true, channel, clickUrl);
	}

	/**
	 * Returns 0 for any string Integer.parseInt rejects, including null, "" and "12a"; "42" gives
	 * 42.
	 */
	public static int stringToInt(String string) {
		int index = 0;
		try {
			index = Integer.parseInt(string);
		} catch (NumberFormatException e) {
			Logger.getLogger().e("NumberFormatException");
		}
		return index;
	}

}
