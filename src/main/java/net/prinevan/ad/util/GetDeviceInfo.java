/*
 * Builds a DeviceInfoBean from telephony, Wi-Fi, package, locale, display and location data, and
 * fills in fixed fallback values wherever a source is missing or throws. Every field except the
 * version comes from a system service, and it is all filled inside one branch that needs the
 * telephony service. getLocation supplies the coordinates, trying the GPS provider first and then
 * the network provider, each only when its permission is granted.
 */
package net.prinevan.ad.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.Calendar;

import net.prinevan.ad.bean.DeviceInfoBean;

public class GetDeviceInfo {


	/**
	 * Never throws; any exception is logged and the partly filled bean is returned.
	 */
	public static DeviceInfoBean initDeviceInfo(Context context, String version) {
		DeviceInfoBean deviceInfo = new DeviceInfoBean();

		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without a telephony service, the bean is returned with no fields set, not even the
			// version.
			if (telephonyManager == null) {
				Log.w("AdLayout", "AdLayout can't find IMEI.");
			} else {
				deviceInfo.setVersion(version);

				String device_id = null; // 用户的设备(手机)编号，手机序列码或imie号码
				try {
					device_id = telephonyManager.getDeviceId();
				} catch (SecurityException e) {
					Log.e("AdLayout", e.toString());
				}
				// When the device id is unavailable or denied, the Wi-Fi MAC address is used
				// instead.
				if (device_id == null) {
					try {
						WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						if (wifi != null) {
							WifiInfo info = wifi.getConnectionInfo();
							device_id = info.getMacAddress();
						}
					} catch (SecurityException e) {
						Log.e("AdLayout", e.toString());
					}
				}
				// An empty or missing id is replaced with one fixed constant, so the id is never
				// null or empty.
				if (device_id == null || device_id.equals("")) {
					device_id = "000000000000000";
				}

				deviceInfo.setDeviceId(device_id);
				
				String packageName = context.getPackageName(); // 应用程序包名
				deviceInfo.setPackageName(packageName);

				try {
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					deviceInfo.setAppVersion(packageInfo.versionName); // 应用程序版本
				} catch (PackageManager.NameNotFoundException e) {
					deviceInfo.setAppVersion("unknown");
				}

				deviceInfo.setOsVersion(Build.VERSION.RELEASE); // android.os.Build.VERSION.RELEASE

				deviceInfo.setDeviceModel(Build.MODEL); // 手机型号: android.os.Build.MODEL

				Configuration configuration = context.getResources().getConfiguration();

				if (configuration != null && configuration.locale != null) {
					String language = configuration.locale.getLanguage();
					if (language == null || language.length() == 0) {
						language = "en";
					}
					deviceInfo.setLanguage(language);

					// raw offset from GMT in whole hours
					Calendar calendar = Calendar.getInstance(configuration.locale);
					int timeZone;
					if (calendar != null) {
						// Integer division truncates. A raw offset of -18000000 ms gives -5, and
						// 19800000 ms (5.5 h) gives 5. Daylight saving is not counted.
						timeZone = calendar.getTimeZone().getRawOffset() / (60 * 60 * 1000);
					} else {
						timeZone = 8;
					}
					deviceInfo.setTimezone(Integer.toString(timeZone));
				} else {
					deviceInfo.setLanguage("default");
					deviceInfo.setTimezone("8");
				}

				// resolution as "height*width"
				try {
					DisplayMetrics dm = new DisplayMetrics();
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(dm);

					int w = dm.widthPixels;
					int h = dm.heightPixels;

					// Height comes first: a 1080-wide, 1920-tall display gives 1920*1080.
					String resolution = String.valueOf(h) + "*" + String.valueOf(w);

					deviceInfo.setResolution(resolution);
				} catch (Exception e) {
					deviceInfo.setResolution("unknown");
				}

				try {
					String carrier = telephonyManager.getNetworkOperatorName();
					deviceInfo.setCarrier(carrier);
				} catch (Exception e) {
					deviceInfo.setCarrier("unknown");
				}

				Location location = getLocation(context);

				// Without a location, both coordinates are sent as "0".
				if (location != null) {
					deviceInfo.setLat(Double.toString(location.getLatitude()));// 纬度
					deviceInfo.setLng(Double.toString(location.getLongitude()));// 经度
				} else {
					deviceInfo.setLat("0");// 纬度
					deviceInfo.setLng("0");// 经度
				}

				// Stores the result of CheckPermission.checkApplication for that package name.
				boolean existMarket = CheckPermission.checkApplication(context, "com.android.vending");

				deviceInfo.setExistMarket(existMarket);

			}
		} catch (Exception e) {
			Log.w("AdLayout", e.toString());
		}

		return deviceInfo;
	}



	/**
	 * Returns the last known fix only, never requesting a new one. It returns null when neither
	 * permission is held or neither provider has a fix.
	 */
	private static Location getLocation(Context context) {

		// 位置信息
		Location location = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (CheckPermission.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) { // GPS 定位
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null)
					return location;
			}

			if (CheckPermission.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) { // 基站定位
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null)
					return location;
			}

			Log.i("AdLayout", "Can't get location from GPS or Cell-id, lack ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission.");

		} catch (Exception e) {
			Log.e("AdLayout", e.toString());
		}

		return location;
	}

}
