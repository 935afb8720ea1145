package com.torroza.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.torroza.android.interstitial.InterstitialLayout;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The TorrozaContext is used as a proxy or wrapper for TorrozaAdView or
 * InterstitialLayout
 */
public abstract class TorrozaContext {
	static public float s_Dip2Px; // dp = px / s_Dip2Px
	static public int s_LandscapeWidth; // width of the device when in landscape
	// mode
	static public int s_LandscapeHeight; // height of the device when in
	// landscape mode
	static public volatile String s_UserAgent; // User Agent string
	static Context s_Context;
	private static String s_Operator; // mobile network operator
	static String s_LocationProvider = null;
	private static Location s_Location;

	private static Timer s_locationTimer;

	private static HashedIDs hashedIDs;

	/**
	 * Twenty minutes in milliseconds: 20 * 60 * 1000 = 1,200,000.
	 */
	private static final long LOCATION_REFRESH_INTERVAL = 20 * 60 * 1000;

	/**
	 * Schedules a timer task that reads the last known location periodically.
	 */
	static public void startGeolocation() {
		// Start the single shared timer and do a first read immediately.
		if (s_locationTimer == null) {
			// s_Context and s_LocationProvider must be set before this is called. The task reads
			// both on the timer's own thread.
			s_locationTimer = new Timer();
			// The first read comes after 100 ms, then one every LOCATION_REFRESH_INTERVAL. A later
			// call while the timer exists schedules nothing.
			s_locationTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					LocationManager loc = (LocationManager) s_Context
							.getSystemService(Context.LOCATION_SERVICE);
					// Stays null until the provider has a last known fix. getCoordinates returns
					// whatever was stored here last.
					s_Location = loc.getLastKnownLocation(s_LocationProvider);

				}
			}, 100, LOCATION_REFRESH_INTERVAL);
		}
	}

	public static String getOperator() {
		// Read once and cached, so an operator change after the first call is not seen. An empty
		// name is cached too.
		if (s_Operator == null) {
			TelephonyManager telephonyManager = (TelephonyManager) s_Context
					.getSystemService(Context.TELEPHONY_SERVICE);
			s_Operator = telephonyManager.getNetworkOperatorName();
		}
		return s_Operator;
	}

	/**
	 * Get the MD5 hashed unique ID of the device's ANDROID_ID
	 */
	public static String getMD5Uuid() {
		return getHashedIDs().md5Uuid;
	}

	/**
	 * Get the SHA-1 hashed unique ID of the device's ANDROID_ID
	 */
	public static String getSHA1Uuid() {
		return getHashedIDs().sha1Uuid;
	}

	/**
	 * Get the device's MD5 hashed unique IMEI.
	 * 
	 * @return Returns <code>null</code> if the IMEI is not available.
	 */
	public static String getMD5IMEI() {
		return getHashedIDs().md5imei;
	}

	/**
	 * Get the device's SHA-1 hashed unique IMEI.
	 * 
	 * @return Returns <code>null</code> if the IMEI is not available.
	 */
	public static String getSHA1IMEI() {
		return getHashedIDs().sha1imei;
	}

	/**
	 * Get the MD5 hashed MAC address of the device's wifi connection.
	 * 
	 * @return Returns an empty string if wifi state access is not permitted.
	 */
	public static String getMD5MAC() {
		return getHashedIDs().md5mac;
	}

	/**
	 * Get the SHA-1 hashed MAC address of the device's wifi connection.
	 * 
	 * @return Returns an empty string if wifi state access is not permitted.
	 */
	public static String getSHA1MAC() {
		return getHashedIDs().sha1mac;
	}

	private static HashedIDs getHashedIDs() {
		// Built once on first use and shared by every hashed ID getter, so s_Context must already
		// be set.
		if (hashedIDs == null) {
			hashedIDs = new HashedIDs();
		}
		return hashedIDs;
	}

	/**
	 * @return Returns the current location or <code>null</code> if one is not
	 *         available.
	 */
	public static Location getCoordinates() {
		return s_Location;
	}

	static String md5(String str) {
		MessageDigest digest = null;
		try {
			// Null or empty input skips hashing and returns null.
			if (str != null && str.length() > 0) {
				digest = MessageDigest.getInstance("MD5");
				// getBytes() uses the platform default charset.
				digest.update(str.getBytes());
				// The 16 digest bytes become 32 uppercase hex characters, two per byte.
				byte[] messageDigest = digest.digest();
				StringBuffer hexString = new StringBuffer();
				// One buffer is reused for every byte. append copies its characters, so
				// overwriting it on the next round is harmless.
				char[] hex = new char[2];
				for (int i = 0; i < messageDigest.length; i++) {
					hexString.append(OrmmaAd.byteToHex(0xFF & messageDigest[i],
							hex));
				}
				return hexString.toString();
			}
		} catch (NoSuchAlgorithmException nsl) {
			nsl.printStackTrace();
		}
		return null;
	}

	static String sha1(String str) {
		MessageDigest sha1md = null;
		try {
			if (str != null && str.length() > 0) {
				sha1md = MessageDigest.getInstance("SHA-1");
				sha1md.update(str.getBytes());
				// The 20 digest bytes become 40 uppercase hex characters.
				byte[] messageDigest = sha1md.digest();
				StringBuffer hexString = new StringBuffer();
				char[] hex = new char[2];
				for (int i = 0; i < messageDigest.length; i++) {
					hexString.append(OrmmaAd.byteToHex(0xFF & messageDigest[i],
							hex));
				}
				return hexString.toString();
			}
		} catch (NoSuchAlgorithmException nsl) {
			nsl.printStackTrace();
		}
		return null;
	}

	abstract public void SDKAdVisible(boolean event);

	public Handler getHandler() {
		return null;
	}

	public void clicked() {
	}

	/**
	 * Open location (URL) in Android browser.
	 */
	public static void launchBrowser(final String url, String position) {
		// A null url does nothing.
		if (url != null) {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Needed because s_Context need not be an Activity. Starting an activity from another
			// context without this flag throws.
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Failures such as no app handling the URL are logged, not thrown.
			try {
				s_Context.startActivity(viewIntent);
			} catch (Exception e) {
				TorrozaLog.w(position, "Launch browser: " + e.getMessage() + ":"
						+ e.toString());
			}
		}
	}

	boolean mm4rmLock(Ad ad) {
		return true;
	}

	public abstract String getPosition();

	public abstract void failed();

	public abstract void nudgeAdFetcher();

	public abstract boolean readyForAdFetch();

	public abstract boolean visible();

	public abstract boolean mm4rmExpanded(Ad ad);

	public abstract void mm4rmRestored(Ad ad);

	public abstract boolean showAd(Ad ad);

	public abstract View getView();

	public abstract Activity getActivity();

	public abstract InterstitialLayout interstitialLayout();

	/**
	 * Holder for the device's pre-hashed identification data.
	 */
	private static class HashedIDs {
		String md5Uuid;
		String sha1Uuid;
		String md5mac;
		String sha1mac;
		String md5imei;
		String sha1imei;

		/**
		 * Pre-hashes identification data.
		 */
		private HashedIDs() {
			String uuid = Settings.Secure.getString(s_Context
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (uuid == null) {
				// Without an ANDROID_ID, both fields hold the literal "emulator" instead of a
				// hash.
				md5Uuid = "emulator";
				sha1Uuid = "emulator";
			} else {
				md5Uuid = TorrozaContext.md5(uuid);
				sha1Uuid = TorrozaContext.sha1(uuid);
			}
			TorrozaLog.v("MD5 hashed ANDROID_ID=" + md5Uuid);
			TorrozaLog.v("SHA-1 hashed ANDROID_ID=" + sha1Uuid);
			TelephonyManager tManager = (TelephonyManager) s_Context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception from reading the IMEI is swallowed and leaves both IMEI fields null.
			try {
				String imei = tManager.getDeviceId();
				if (imei != null) {
					md5imei = md5(imei).toLowerCase();
					sha1imei = sha1(imei).toLowerCase();
					TorrozaLog.v("MD5 hashed IMEI=" + md5imei);
					TorrozaLog.v("SHA-1 hashed IMEI=" + sha1imei);
				}
			} catch (Exception e) {
			}
			// A null md5imei covers both a missing IMEI and a failed read.
			if (md5imei == null) {
				TorrozaLog
						.w("Unable to get IMEI: No 'android.permission.READ_PHONE_STATE' permission?");
			}
			boolean wifiStatePermitted = false;
			// getConnectionInfo is only reached when the permission is granted. Otherwise both MAC
			// fields are empty strings, not null.
			if (s_Context
					.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
				wifiStatePermitted = true;
			}
			TorrozaLog.v("ACCESS_WIFI_STATE permission "
					+ (wifiStatePermitted ? "granted" : "denied"));
			if (wifiStatePermitted) {
				WifiManager wifiManager = (WifiManager) s_Context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String macAddress = wifiInfo.getMacAddress();
				TorrozaLog.v("MAC address " + macAddress);
				// A null or empty MAC address gives null from md5 and sha1.
				md5mac = md5(macAddress);
				sha1mac = sha1(macAddress);
			} else {
				md5mac = "";
				sha1mac = "";
			}
			TorrozaLog.v("MD5 hashed MAC=" + md5mac);
			TorrozaLog.v("SHA-1 hashed MAC=" + sha1mac);
		}
	}
}
