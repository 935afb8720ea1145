/*
 * Sets up ad mediation for an Android app. At construction it reads the SDK key and each network's
 * IDs from manifest meta-data, and records which network codes cannot be used. getHeadFile then
 * posts device details to a session endpoint on a new thread through HttpHandler. decodeSDKBeans
 * turns the reply into a weighted list of usable networks, a session id and a refresh time, and
 * tells the AdManagerListener the outcome once, from that request thread. randomSDK later picks
 * from the list by weight, and static helpers keep a small image cache and per-package CVR
 * actions.
 */
package net.prinevan.ad.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import net.prinevan.ad.bean.CVRActionBean;
import net.prinevan.ad.bean.DeviceInfoBean;
import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.constant.AdLayoutConstant.SdkType;
import net.prinevan.ad.http.HttpHandler;
import net.prinevan.ad.http.HttpListener;
import net.prinevan.ad.util.AdLayoutLog;
import net.prinevan.ad.util.GetDeviceInfo;
import net.prinevan.ad.util.Logger;
import net.prinevan.ad.view.Controller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

	// 标志
	public static final String TAG = "AdLayout";
	public static final String VERSION = "9";

	// URL
	public static final String HOST_URL = "10.0.0.172";
	// session初始化失败时默认的 sessionId
	public static final String FAILED_SESSION_ID = "-1";

	/**
	 * Shared with HttpHandler. It starts false and is switched on for the rest of the process
	 * after the first unresolved-host failure; after that, every request goes to HOST_URL.
	 */
	public static boolean NEED_HOST = false;
	
	
	
	/**
	 * Keyed by package name.
	 */
	private static HashMap<String, CVRActionBean> CVR_ACTION_SET = new HashMap<String, CVRActionBean>();

	/**
	 * Stays FAILED_SESSION_ID until a successful reply carries sessionId. It is static and is not
	 * reset by initFailed or onDestroy.
	 */
	private static String sessionId = FAILED_SESSION_ID;
	
	private static HashMap<String, byte[]> IMAGE_CACHE = new HashMap<String, byte[]>();

	/**
	 * Set when the SDK key meta-data is missing; getHeadFile then returns without ever notifying
	 * the listener.
	 */
	private boolean abandon = false;

	/**
	 * Becomes true only after a reply with resultCode "0" and a sessionId has been decoded.
	 * getAdManager reuses the singleton only while this is true.
	 */
	private boolean valid = false;

	private static DeviceInfoBean deviceInfo;

	private AdManagerListener adManagerListener;

	// Sdk数据
	private boolean haveSimultaneousList = false;
	/**
	 * Sum of the weights in sdkList and the upper bound of randomSDK's draw. Its initial 100 with
	 * an empty list makes randomSDK return null.
	 */
	private int rateAll = 100;
	private int flushTime = 20;

	private ArrayList<SDKBean> sdkList = new ArrayList<SDKBean>();
	private ArrayList<Integer> invalidSDKList = new ArrayList<Integer>();
	private ArrayList<SDKBean> simultaneousList = new ArrayList<SDKBean>();

	// 锁
	private Object sdkListLock = new Object();

	// 语言
	private String language;

	// 上下文
	private Context context;

	private Random random = new Random();

	/**
	 * Runs the session request and routes its outcome: any transport error or decode exception
	 * ends in initFailed. These callbacks, and the AdManagerListener calls they trigger, therefore
	 * run on the request thread, not on the caller's.
	 */
	private HttpListener httpListener = new HttpListener() {

		public void errorHttpConnection(Exception exception) {
			Log.e(TAG, exception.toString());
			initFailed();
		}

		public void finishHttpConnection(byte[] responseInfo) {
			try {
				decodeSDKBeans(responseInfo);
			} catch (Exception e) {
				initFailed();
			}

		}

		public void startHttpConnection(String httpUrl, String jsonStr) {
			HttpHandler httpHandler = new HttpHandler(httpUrl, jsonStr,this);
			
			Thread thread = new Thread(httpHandler);
			thread.start();
		}
	};

	// 单例
	private static AdManager INSTANCE = null;

	public interface AdManagerListener {
		void initFinish();

		void initFailed();
	}

	public static AdManager getAdManager(Context context,
			AdManagerListener adManagerListener) {
		// A missing or not-yet-valid instance is replaced, which redoes device info and all
		// network checks. A valid one is kept and only its listener is swapped, so the caller
		// still calls getHeadFile to be notified.
		if (INSTANCE == null || !INSTANCE.valid) {
			INSTANCE = new AdManager(context, adManagerListener);
		} else {
			INSTANCE.adManagerListener = adManagerListener;
		}
		return AdManager.INSTANCE;
	}

	private AdManager(Context context, AdManagerListener adManagerListener) {		
		this.adManagerListener = adManagerListener;

		this.context = context;

		// 初始化Controller
		Controller.getInstance();

		// 检查是否开启Debug
		if (context.getPackageName().startsWith("net.prinevan.ad")) {
			AdLayoutLog.setDebug(true);
		}
		// 初始化设备信息
		deviceInfo = GetDeviceInfo.initDeviceInfo(context, VERSION);
		language = deviceInfo.getLanguage();

		// Without this key no network is checked, so invalidSDKList stays empty and the instance
		// is abandoned.
		String sdkKey = getPublisherId("AD_LAYOUT_SDK_KEY", context);

		// 检查sdkKey是否为空
		if (sdkKey == null || sdkKey.equals("")) {
			Log.e(TAG, "Error! Can't found AD_LAYOUT_SDK_KEY meta.");
			this.abandon = true;
		} else {
			deviceInfo.setSdkKey(sdkKey);

			// 检查各广告平台SDK是否可用
			String admobID = getPublisherId("ADMOB_PUBLISHER_ID",
					context);
			// Networks are checked one by one; a null ID from getPublisherId marks a network
			// unusable, just as a missing view class does.
			checkAdNetworkSDK(SdkType.ADMOB_AD, "com.google.ads.AdView", new String[] { admobID });

			String youmiId = getPublisherId(
					"YOUMI_APP_ID", context);
			String youmiSec = getPublisherId(
					"YOUMI_APP_SEC", context);
			checkAdNetworkSDK(SdkType.YOUMI_AD, "net.youmi.android.AdView", new String[] { youmiId, youmiSec });

			String woobooPid = getPublisherId(
					"Wooboo_PID", context);
			checkAdNetworkSDK(SdkType.WOOBOO_AD, "com.wooboo.adlib_android.WoobooAdView", new String[] { woobooPid });

			String adwoPid = getPublisherId(
					"Adwo_PID", context);
			checkAdNetworkSDK(SdkType.ADWO_AD, "com.adwo.adsdk.AdwoAdView", new String[] { adwoPid });

			String domobPid = getPublisherId(
					"DOMOB_PID", context);
			checkAdNetworkSDK(SdkType.DOMOB_AD, "cn.domob.android.ads.DomobAdView", new String[] { domobPid });

			String wiyunAdId = getPublisherId(
					"WIYUN_AD_ID", context);
			checkAdNetworkSDK(SdkType.WIYUN_AD, "com.wiyun.ad.AdView", new String[] { wiyunAdId });

			String wapsAdId = getPublisherId("WAPS_ID", context);
			checkAdNetworkSDK(SdkType.WAPS_AD, "com.waps.AdView", new String[] { wapsAdId });

			String apId = getPublisherId(
					"MILLENNIAL_APP_ID", context);
			checkAdNetworkSDK(SdkType.MILLENNIAL_AD, "com.millennialmedia.android.MMAdView",
					new String[] { apId });

			String mobclixID = getPublisherId(
					"com.mobclix.APPLICATION_ID", context);
			checkAdNetworkSDK(SdkType.MOBCLIX_AD, "com.mobclix.android.sdk.MobclixAdView",
					new String[] { mobclixID });

			String mopubID = getPublisherId(
					"MOPUB_UNIT_ID", context);
			checkAdNetworkSDK(SdkType.MOPUB_AD, "com.mopub.mobileads.MoPubView",
					new String[] { mopubID });

			String admarvelPartnerId = getPublisherId(
					"ADMARVEL_PARTNER_ID", context);
			String admarvelSiteId = getPublisherId(
					"ADMARVEL_BANNER_SITE_ID", context);
			checkAdNetworkSDK(SdkType.ADMARVEL_AD, "com.admarvel.android.ads.AdMarvelView",
					new String[] { admarvelPartnerId, admarvelSiteId });

			String amoAdId = getPublisherId("amoad_ID", context);
			checkAdNetworkSDK(SdkType.AMOAD_AD, "jp.co.cyberagent.AMoAdView",
					new String[] { amoAdId });

			String adlantisId = getPublisherId(
					"Adlantis_Publisher_ID", context);
			checkAdNetworkSDK(SdkType.ADLANTIS_AD, "jp.Adlantis.Android.AdlantisView",
					new String[] { adlantisId });

			String imobileId = getPublisherId(
					"i-mobile_Publisher_ID", context);
			String imobileMId = getPublisherId(
					"i-mobile_mid", context);
			String imobileASId = getPublisherId(
					"i-mobile_asid", context);
			checkAdNetworkSDK(SdkType.IMOBILE_AD, "jp.co.imobile.android.AdView",
					new String[] { imobileId, imobileMId, imobileASId });

			int sdkLevel = Build.VERSION.SDK_INT;
			// Below this API level this network is marked unusable without checking its class or
			// ID.
			if (sdkLevel >= Build.VERSION_CODES.ECLAIR_MR1) {
				String madvertiseSiteToken = getPublisherId("madvertise_site_token", context);
				checkAdNetworkSDK(SdkType.MADVERTISE_AD, "de.madvertise.android.sdk.MadvertiseView", new String[] { madvertiseSiteToken });
			} else {
				invalidSDKList.add(SdkType.MADVERTISE_AD);
			}
			
			String inmobiAppId = getPublisherId("Inmobi_App_ID", context);
			checkAdNetworkSDK(SdkType.INMOBI_AD, "com.inmobi.androidsdk.IMAdView", new String[] { inmobiAppId });
			
			String torrozaDcn = getPublisherId("TORROZA_DCN", context);
			String torrozaMedURL = getPublisherId("TORROZA_MEDIATION_URL", context);
			checkAdNetworkSDK(SdkType.TORROZA_AD, "com.torroza.android.TorrozaAdView", new String[] { torrozaDcn,torrozaMedURL });

			String smarTapHostURL = getPublisherId(
					"SmarTap_HostURL", context);
			String smarTapPublisherId = getPublisherId(
					"SmarTap_PublisherId", context);
			String smarTapSpotId = getPublisherId(
					"SmarTap_SpotId", context);
			String smarTapSiteId = getPublisherId(
					"SmarTap_SiteId", context);
			checkAdNetworkSDK(SdkType.SMARTAP_AD, "com.jumptap.adtag.JtAdView",
					new String[] { smarTapHostURL, smarTapPublisherId,
							smarTapSpotId, smarTapSiteId });

			String adStirAppId = getPublisherId(
					"ADSTIR_APP_ID", context);
			checkAdNetworkSDK(SdkType.ADSTIR_AD, "com.bribefen.adstir.AdstirView",
					new String[] { adStirAppId });
			
			String appKey = getPublisherId("AppFloodAppKey", context);
			String secKey = getPublisherId("AppFloodSecretKey", context);
			checkAdNetworkSDK(SdkType.APP_FLOOD, "com.papaya.cross.promotion.BannerAdView", new String[] { appKey, secKey });
		}
	}
	
	/**
	 * With a valid instance this reports initFinish at once, on the calling thread, if a listener
	 * is attached. Otherwise it starts a new session request, and the outcome arrives later from
	 * the request thread.
	 */
	public void getHeadFile() {
		if (abandon) {
			return;
		}
		if (valid) {
			if (adManagerListener != null) {
				adManagerListener.initFinish();
			}
		} else {
			 initSDKData();
		}
	}

	/**
	 * Adds SDKCode to invalidSDKList when className cannot be loaded, when no parameters are
	 * given, or when any parameter is null or empty; one blank ID among several is enough.
	 * Catching Throwable also covers linkage errors raised while loading the class.
	 */
	private void checkAdNetworkSDK(int SDKCode, String className,
			String[] paramArray) {
		boolean invalidSDK = true;
		// 检查是否存在当前Class，若不存在则标记为无效
		try {
			if (Class.forName(className) != null) {
				invalidSDK = false;
			} else {
				invalidSDK = true;
			}
		} catch (Throwable t) {
			invalidSDK = true;
		}

		if (invalidSDK) {
			invalidSDKList.add(SDKCode);
		} else {
			if (paramArray == null || paramArray.length <= 0) {
				invalidSDKList.add(SDKCode);
			} else {
				for (String tmpParam : paramArray) {
					if (tmpParam == null || tmpParam.equals("")) {
						invalidSDKList.add(SDKCode);
						return;
					}
				}
			}
		}
	}


	/**
	 * A JSONException while filling the object is only printed, and the fields added before it are
	 * still sent.
	 */
	private void initSDKData() {
		
		// 设置各项数据
		JSONObject deviceInfoJSON = new JSONObject();
		try {
			deviceInfoJSON.put("responseType", "json");
			deviceInfoJSON.put("sdkKey", deviceInfo.getSdkKey());
			deviceInfoJSON.put("packageName", deviceInfo.getPackageName());
			deviceInfoJSON.put("osType", deviceInfo.getSdkType());
			deviceInfoJSON.put("language", deviceInfo.getLanguage());
			deviceInfoJSON.put("version", deviceInfo.getVersion());
			deviceInfoJSON.put("appVersion", deviceInfo.getAppVersion());
			deviceInfoJSON.put("osVersion", deviceInfo.getOsVersion());
			deviceInfoJSON.put("deviceModel", deviceInfo.getDeviceModel());
			deviceInfoJSON.put("timezone", deviceInfo.getTimezone());
			deviceInfoJSON.put("carrier", deviceInfo.getCarrier());
			deviceInfoJSON.put("screenSize", deviceInfo.getResolution());
			deviceInfoJSON.put("deviceId", deviceInfo.getDeviceId());
			deviceInfoJSON.put("lat", deviceInfo.getLat());
			deviceInfoJSON.put("lng", deviceInfo.getLng());
			deviceInfoJSON.put("existMarket", deviceInfo.getExistMarket());
			Logger.getLogger().i(deviceInfoJSON.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String httpUrl = "http://ads.example/bbmf_boss/application_createSession.action";
		httpListener.startHttpConnection(httpUrl, deviceInfoJSON.toString());
	}

	/**
	 * Holds sdkListLock for the whole decode so randomSDK never sees a half-rebuilt list. A
	 * missing version, resultCode or sdks field throws into the catch below and ends in
	 * initFailed.
	 */
	private void decodeSDKBeans(byte[] bytes) {
		if (bytes != null) {
			synchronized (sdkListLock) {
				try {
					String jsonStr = new String(bytes, "UTF-8");
					Logger.getLogger().i("Decode head JSON...");
					Logger.getLogger().i(jsonStr);

					JSONObject headJson = new JSONObject(jsonStr);

					// version 必须存在，但暂不使用
					headJson.getString("version");
					String resultCode = headJson.getString("resultCode");

					if (resultCode.equals("0")) {

						// 设置sessionId
						if (headJson.has("sessionId")) {
							String sessionId = headJson.getString("sessionId");
							AdManager.sessionId = sessionId;
						} else {
							Log.e(TAG, "Get SDKBeans Data is failed");
							initFailed();
							return;
						}

						// 设置flushTime
						if (headJson.has("flushTime")) {

						}
						// optString gives an empty string when flushTime is absent; that fails to
						// parse and falls back to 20.
						String flushTimeText = headJson.optString("flushTime");
						try {
							flushTime = Integer.parseInt(flushTimeText);
						} catch (NumberFormatException e) {
							// 解析失败时默认20s
							flushTime = 20;
						}

						// rateAll restarts at 0 so it ends as the exact sum of the accepted
						// weights.
						this.rateAll = 0;
						sdkList.clear();
						simultaneousList.clear();
						haveSimultaneousList = false;

						// 设置SDK数组
						JSONArray jsonArray = headJson.getJSONArray("sdks");
						// An empty sdks array leaves sdkList empty and rateAll at 0, so randomSDK
						// returns null, yet the instance is still marked valid.
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj = jsonArray.getJSONObject(i);
								SDKBean sdkBean = transformSDKBean(jsonObj);
								
								if(sdkBean == null){
									continue;
								}

								// Accepted codes are 1 to 15 and 1001 to 1007, minus those in
								// invalidSDKList. For example, code 16, or a code whose class was
								// missing, is skipped and adds nothing to rateAll.
								int sdkCode = sdkBean.getSdkCode();
								// 检查sdkCode有效性
								if (!((sdkCode >= 1 && sdkCode <= 15)
										|| (sdkCode >= 1001 && sdkCode <= 1007))
										|| invalidSDKList.contains(sdkCode)) {
									continue;
								}
								sdkList.add(sdkBean);
								rateAll += sdkBean.getSdkRate();

								if (sdkBean.isSimultaneous()) {
									simultaneousList.add(sdkBean);
									haveSimultaneousList = true;
								}
							}
							//如果全部采集到的sdk无法使用，则使用默认sdk
							if (sdkList.size() == 0) {
								// Used only when the array had entries but none survived
								// filtering: one CLOUD_AD entry of weight 100, so rateAll goes
								// from 0 to 100.
								SDKBean sdkBean = new SDKBean(SdkType.CLOUD_AD, 100, false, 0);
								sdkList.add(sdkBean);
								rateAll += sdkBean.getSdkRate();
							}
						}
						valid = true;
					}
					// resultCode不为0，说明请求错误
					else {
						// Leaves one default entry of weight 100 without touching rateAll.
						// initFailed then clears the list again if a listener is attached, so the
						// entry stays only when none is waiting.
						SDKBean sdkBean = new SDKBean(SdkType.ADMOB_AD, 100, false, 0);
						sdkList.clear();
						sdkList.add(sdkBean);
						valid = false;
						initFailed();
					}
				} catch (Exception e) {
					Log.e(TAG, "Get SDKBeans Data is failed" + e.toString());
					initFailed();
				}
				// Both initFailed and this block clear the listener, so each decode reports at
				// most one outcome; after a failure, initFinish is not called.
				if (adManagerListener != null) {
					adManagerListener.initFinish();
					adManagerListener = null;
				}
			}
		} else {
			Log.e(TAG, "Get SDKBeans Data is failed");
			initFailed();
		}
	}

	/**
	 * Returns null when sdkType is absent or any field does not parse as an integer. Missing
	 * sdkSyn, failJump and sdkWeight default to "0", and only sdkSyn "1" marks the bean as
	 * simultaneous. Example: {"sdkType":"3","sdkWeight":"40"} gives code 3, weight 40, failJump 0,
	 * not simultaneous.
	 */
	private SDKBean transformSDKBean(JSONObject jsonSDK) {
		SDKBean sdkBean = null;
		if (jsonSDK != null) {
			try {
				String sdkType;
				String sdkSynType = "0";
				String failJumpType = "0";
				String rateText = "0";
				
				
				// 设置各项数据
				if (!jsonSDK.has("sdkType")){
					return sdkBean;
				}
					
				sdkType = jsonSDK.getString("sdkType");
				if (jsonSDK.has("sdkSyn"))
					sdkSynType = jsonSDK.getString("sdkSyn");

				if (jsonSDK.has("failJump"))
					failJumpType = jsonSDK.getString("failJump");
					
				boolean isSSDK = sdkSynType.equals("1") ? true : false;
				
				if (jsonSDK.has("sdkWeight"))
					rateText = jsonSDK.getString("sdkWeight");
				
				sdkBean = new SDKBean(Integer.parseInt(sdkType),
						Integer.parseInt(rateText), isSSDK,
						Integer.parseInt(failJumpType));
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sdkBean;
	}

	/**
	 * Does nothing when no listener is attached, so a failure after the outcome was already
	 * reported leaves sdkList, flushTime and valid untouched.
	 */
	private void initFailed() {
		if (adManagerListener != null) {
			sdkList.clear();
			flushTime = 0;
			adManagerListener.initFailed();
			valid = false;
			adManagerListener = null;
		}
	}

	/**
	 * Weighted pick: it draws rate in [0, rateAll) and walks the list with cumulative bounds.
	 * Example: weights 30 and 70 give rateAll 100; a draw of 45 misses [0,30) and lands in
	 * [30,100), so the second entry is returned. It returns null when rateAll is not positive or
	 * no entry's range covers the draw, as after initFailed empties the list without resetting
	 * rateAll.
	 */
	public SDKBean randomSDK() {
		synchronized (sdkListLock) {
			SDKBean reSDK = null;
			try {
				if (sdkList != null && rateAll > 0) {
					int rate = random.nextInt(rateAll);
					AdLayoutLog.i(rateAll + " random" + rate);
					int topRate = 0;
					int downRate = 0;
					int sdkLSize = sdkList.size();
	
					for (int i = 0; i < sdkLSize; i++) {
						reSDK = sdkList.get(i);
						topRate += reSDK.getSdkRate();
						if (rate >= downRate && rate < topRate) {
							AdLayoutLog.i("Sdk Code : " + reSDK.getSdkCode());
							break;
						} else {
							reSDK = null;
						}
						downRate = topRate;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				reSDK = null;
			}
			return reSDK;
		}
	}

	/**
	 * Holds the server's value after a successful decode, 20 when that value is absent or
	 * unparseable, and 0 after initFailed.
	 */
	public int getFlushTime() {
		return flushTime;
	}

	public static String getSessionId() {
		return sessionId;
	}

	/**
	 * Returns the live list itself, without taking sdkListLock.
	 */
	public ArrayList<SDKBean> getSdkList() {
		return sdkList;
	}

	public ArrayList<SDKBean> getSimultaneousList() {
		return simultaneousList;
	}

	public boolean isHaveSimultaneousList() {
		return haveSimultaneousList;
	}
	
	
	//以下内容是静态方法

	// 获取ApplicationMetaData的静态方法
	public static String getPublisherId(String metaDataName, Context context) {
		// Returns the meta-data value as text through toString. It returns null when there is no
		// meta-data bundle, no such key, or the package cannot be found.
		String resultString = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo.metaData != null && appInfo.metaData.containsKey(metaDataName)) {
				resultString = appInfo.metaData.get(metaDataName).toString();
			}
		} catch (PackageManager.NameNotFoundException nameException) {
		}
		return resultString;
	}

	/**
	 * Once more than ten entries are held, the whole cache is emptied before the insert, so it
	 * never exceeds eleven entries. Adding an existing name replaces its bytes.
	 */
	public static void addImageCache(String imgName,byte[] imgData){
		if(IMAGE_CACHE == null){
			IMAGE_CACHE = new HashMap<String,byte[]>();
		}
		if(IMAGE_CACHE.size() > 10){
			IMAGE_CACHE.clear();
		}
		IMAGE_CACHE.put(imgName,imgData);
	}
	
	public static byte[] getImageCache(String imgName){
		if(IMAGE_CACHE != null && IMAGE_CACHE.containsKey(imgName)){
			return IMAGE_CACHE.get(imgName);
		}else{
			return null;
		}
	}
	
	/**
	 * The first action stored for a package name wins; later ones with the same name are ignored
	 * until destroyCVR removes it.
	 */
	public static void addCVR(CVRActionBean cVRAction){
		if(CVR_ACTION_SET != null && !CVR_ACTION_SET.containsKey(cVRAction.getPackageName())){
			CVR_ACTION_SET.put(cVRAction.getPackageName(), cVRAction);
		}
	}
	
	public static CVRActionBean getCVRAction(String packageName){
		if(CVR_ACTION_SET != null && CVR_ACTION_SET.containsKey(packageName)){
			return CVR_ACTION_SET.get(packageName);
		}else{
			return null;
		}
	}
	
	public static void destroyCVR(String packageName){
		if(CVR_ACTION_SET != null && CVR_ACTION_SET.containsKey(packageName)){
			CVR_ACTION_SET.remove(packageName);
		}
	}

	/**
	 * Clears the image cache, then calls finalizeWaps(Context) on an optional util class by
	 * reflection, ignoring any failure. It then invalidates and drops INSTANCE so the next
	 * getAdManager builds a fresh one. The Controller image cache is flushed even when no instance
	 * exists.
	 */
	public static void onDestroy(){
		if(IMAGE_CACHE != null){
			IMAGE_CACHE.clear();
		}
		if(INSTANCE != null){
			try{
				Class[] parameterTypes = new Class[] {
						Context.class };
				Class wapsUtil = Class.forName("net.prinevan.ad.util.WapsUtil");
				Method finalizeWapsMethod = wapsUtil.getMethod("finalizeWaps", parameterTypes);
				finalizeWapsMethod.invoke(wapsUtil, INSTANCE.context);
			}catch(Exception e){
				
			}
			INSTANCE.valid = false;
			INSTANCE.invalidSDKList.clear();
			INSTANCE = null;
		}
		Controller.getInstance().getImageCache().flush();
	}

	/**
	 * Null until the first AdManager is constructed; each new instance replaces it.
	 */
	public static DeviceInfoBean getDeviceInfo() {
		return deviceInfo;
	}
}
