/*
 * Reports an app install that follows an earlier ad click. When a package-added broadcast names a
 * package that AdManager holds a CVRActionBean for, records older than a day are removed without
 * reporting. Otherwise a JSON body of device info plus the record's ad and plan ids is posted on a
 * new thread through HttpHandler, and the record is then removed through AdManager.destroyCVR.
 */
package net.prinevan.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.prinevan.ad.bean.CVRActionBean;
import net.prinevan.ad.bean.DeviceInfoBean;
import net.prinevan.ad.http.HttpHandler;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.GetDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CVRReceiver extends BroadcastReceiver {
	/**
	 * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
	 */
	private static final long FAILED_CLICK_TIME = 1000 * 60 * 60 * 24;
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

			String installPackage = intent.getDataString();
			// The data string has the form package:<name>, so package:com.example.app becomes
			// com.example.app, the key AdManager is asked for.
			if (installPackage.startsWith("package:")) {
				installPackage = installPackage.substring("package:".length(),
						installPackage.length());
			}

			CVRActionBean cvrAction = AdManager.getCVRAction(installPackage);
			if (cvrAction != null) {
				long clickTime = cvrAction.getClickTime();
				long currentTime = System.currentTimeMillis();
				// A click at least a full day old counts as expired: a click 86,400,000 ms ago is
				// dropped, while one 86,399,999 ms ago is still reported.
				if (currentTime - clickTime >= FAILED_CLICK_TIME) {
					AdManager.destroyCVR(installPackage);
					return;
				}
				String lan = context.getResources().getConfiguration().locale
						.getLanguage();
				if (lan != null && lan.length() == 0) {
				}
				DeviceInfoBean deviceInfo = GetDeviceInfo.initDeviceInfo(
						context, AdManager.VERSION);
				// The sdkKey stored with the click record replaces the device info's own, so the
				// report carries the key from the click.
				deviceInfo.setSdkKey(cvrAction.getSdkKey());
				JSONObject deviceInfoJSON = new JSONObject();
				try {
					deviceInfoJSON
							.put("responseType", "json");
					deviceInfoJSON
							.put("sdkKey", deviceInfo.getSdkKey());
					deviceInfoJSON.put("packageName",
							deviceInfo.getPackageName());
					deviceInfoJSON
							.put("osType", deviceInfo.getSdkType());
					deviceInfoJSON
							.put("language", deviceInfo.getLanguage());
					deviceInfoJSON.put("version",
							deviceInfo.getVersion());
					deviceInfoJSON.put("appVersion",
							deviceInfo.getAppVersion());
					deviceInfoJSON.put("osVersion",
							deviceInfo.getOsVersion());
					deviceInfoJSON.put("deviceModel",
							deviceInfo.getDeviceModel());
					deviceInfoJSON
							.put("timezone", deviceInfo.getTimezone());
					deviceInfoJSON.put("carrier", deviceInfo.getCarrier());
					deviceInfoJSON.put("screenSize", deviceInfo.getResolution());
					deviceInfoJSON.put("deviceId",
							deviceInfo.getDeviceId());
					deviceInfoJSON.put("lat", deviceInfo.getLat());
					deviceInfoJSON.put("lng", deviceInfo.getLng());
					deviceInfoJSON.put("adId", cvrAction.getAdId());
					deviceInfoJSON.put("planId", cvrAction.getPlanId());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				String installUrl = "http://ads.adserver.example/bbmf_boss/application_installApp.action";
				HttpHandler httpHandler = new HttpHandler(installUrl,
						deviceInfoJSON.toString(), null);
				// onReceive runs on the main thread, so the post runs on its own thread instead of
				// blocking there.
				new Thread(httpHandler).start();

				// The record is removed as soon as the post starts, without waiting to learn
				// whether it succeeded.
				AdManager.destroyCVR(installPackage);

			}

		}
	}
}
