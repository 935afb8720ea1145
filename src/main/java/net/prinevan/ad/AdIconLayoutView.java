/*
 * Shows a remotely served ad icon and, when it is tapped, opens a link, an ad dialog or an
 * app-list dialog. The first time the window becomes visible it asks AdManager to initialise and
 * then requests the icon for an ad group. Replies arrive through the GetCloudAdInterface callbacks
 * and are passed as Messages to a Handler, which builds the image or GIF view and records the
 * shown ad in mCurrentAd. Right after an icon is shown, the ad or app list a tap would open is
 * fetched ahead and cached in adBean or appsBeans, with the isAdvanceLoading flag marking the
 * fetch as open. A tap opens the cached content, or requests it and opens the reply when nothing
 * is cached. Display, click and launch events are reported through BIInterface, and an outer
 * AdLayoutNewListener hears of icons, failures, clicks and dialogs.
 */
package net.prinevan.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.prinevan.ad.bean.AdLayoutBean;
import net.prinevan.ad.bean.AdOrAppsBean;
import net.prinevan.ad.bean.AppBean;
import net.prinevan.ad.bean.BannerAdBean;
import net.prinevan.ad.bean.ExpandBannerAdBean;
import net.prinevan.ad.constant.AdLayoutConstant.AdType;
import net.prinevan.ad.constant.AdLayoutConstant.AdType.TruncateMode;
import net.prinevan.ad.constant.AdLayoutConstant.ShowType;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.BIInterface;
import net.prinevan.ad.util.GetCloudAdInterface;
import net.prinevan.ad.util.GetCloudAdUtil;
import net.prinevan.ad.util.Logger;
import net.prinevan.ad.util.Utils;
import net.prinevan.ad.view.GifView;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * <prev> this widget is the icon bubble, show the animation, the remote image
 * and bring up the ad page. </prev>
 * 
 */
public class AdIconLayoutView extends RelativeLayout implements
		View.OnClickListener, GetCloudAdInterface,AdLayoutNewListener{

	/**
	 * Outer listener; each call on it is skipped while it is null, and dialog dismissals reach it
	 * through dismissPop.
	 */
	private AdLayoutNewListener mAdLayoutNewListener;

	private AdManager mAdManager;

	/**
	 * Multiplier for the 60-unit icon side: initView sets it to the screen density and the
	 * iconsize attribute or setIconDensity may then override it, e.g. 1.5 gives a 90-pixel square.
	 */
	private float mScale = 1.0f;

	public enum Density {
		LOW, MIDDLE, HIGH, XHIGH
	}

	private static final byte UPDATE_AD = 1;

	private String mLanguage;

	private String mSdkKey;

	/**
	 * Guards only the assignment in setAdListener and the onReceiveBanner call in the handler.
	 */
	private Object mAdapterListenerLock = new Object();

	/**
	 * Set once an icon is shown; until then each time the window becomes visible initData runs
	 * again.
	 */
	private boolean mInitAd = false;

	/**
	 * -1 means no type was chosen, and requestIcon then leaves popupType out of its request.
	 */
	private int mPopupType = -1;
	/**
	 * 是否进行第二次获取广告，提前获取广告内容
	 */
	private boolean isAdvanceLoading = false;
	/**
	 * 每次获取到的广告直接进行存储
	 */
	private ExpandBannerAdBean adBean = null;
	/**
	 * App list fetched ahead for an app-list icon; like adBean it is kept after use, so later taps
	 * reopen the same content without a new request.
	 */
	private ArrayList<AppBean> appsBeans = null;

	/**
	 * Ad whose icon is on screen; its popup type decides what a tap opens and its plan id is sent
	 * as adGroupId by requestAd and requestApps, so both need it set.
	 */
	private ExpandBannerAdBean mCurrentAd;

	/**
	 * 防止双击
	 */
	private long mLastClick = 0;
	/**
	 * XML namespace from which the two-argument constructor reads the popuptype and iconsize
	 * attributes.
	 */
	private String mNameSpace = "http://bbmf.com/android/schema";

	public static final byte SHOW_POPUP_TYPE = 2;
	/**
	 * 更新ui使用
	 */
	// 控制布局显示
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Runs on the looper of the thread that created the view, so the cloud callbacks post here
		// and the views are changed on that thread.
		public void handleMessage(Message msg) {

			if (msg.what == UPDATE_AD) {
				ExpandBannerAdBean ad = (ExpandBannerAdBean) msg.obj;
				try {
					if (ad.getImageData() != null) {
						View view = createBannerAd(ad);
						if (view != null) {
							displayView(view);

							// 拼装广告日志信息
							BIInterface.adLaunch(new Date(), 1, ad.getPlanId(),
									BIInterface.getAdType(BIInterface.SHOWTYPE_ICON, ad.getPopupType()),
									1, getActivityName());
							BIInterface.uploadAnalysisLogShow(
									ad.getAdId(),
									ad.getPlanId(),
									AdType.getTarget(ShowType.ICON, ad.getPopupType(), TruncateMode.START_ONLY_ONE),
									true);

							// Setting mCurrentAd switches onReceiveMenueAd so later replies go to
							// SHOW_POPUP_TYPE instead of being shown as icons; the flag is raised
							// before the request so that reply is cached rather than opened.
							mInitAd = true;
							// 如果广告显示出来了，则重新获取一个广告
							mCurrentAd = ad;
							// App-list icons prefetch the recommended apps; every other type
							// prefetches the ad page for the same plan id.
							if (ad.getPopupType() == ExpandBannerAdBean.POP_APP_LIST_TYPE) {
								setAdvanceLoading(true);
								requestApps();
							}else{
								setAdvanceLoading(true);
								requestAd();
							}
						}
					} else {
						// A missing image is reported as not shown, the listener gets
						// onFailedToReceiveBanner, and the method returns before onReceiveBanner.
						Log.e("AdLayout", "Banner image data is null.");

						// 拼装广告日志信息
						BIInterface.adLaunch(new Date(), 0, ad.getPlanId(),
								BIInterface.getAdType(BIInterface.SHOWTYPE_ICON, ad.getPopupType()), 1,
								getActivityName());
						BIInterface.uploadAnalysisLogShow(
								ad.getAdId(),
								ad.getPlanId(),
								AdType.getTarget(ShowType.ICON, ad.getPopupType(), TruncateMode.START_ONLY_ONE),
								false);

						if (mAdLayoutNewListener != null) {
							mAdLayoutNewListener
									.onFailedToReceiveBanner(new Exception(
											"Banner image data is null."));
						}
						return;
					}
				} catch (Exception e) {
					// Any exception while building or reporting is handled like a missing image.
					Log.e("AdLayout", e.toString());
					// 拼装广告日志信息
					BIInterface.adLaunch(new Date(), 0, ad.getPlanId(),
							BIInterface.getAdType(BIInterface.SHOWTYPE_ICON, ad.getPopupType()), 1,
							getActivityName());
					BIInterface.uploadAnalysisLogShow(ad.getAdId(),
							ad.getPlanId(),
							AdType.getTarget(ShowType.ICON, ad.getPopupType(), TruncateMode.START_ONLY_ONE), false);

					if (mAdLayoutNewListener != null) {
						mAdLayoutNewListener.onFailedToReceiveBanner(e);
					}
					return;
				}

				// Also reached when createBannerAd returns null for an unknown image type; then
				// nothing was displayed and mCurrentAd stays unset.
				synchronized (mAdapterListenerLock) {
					if (mAdLayoutNewListener != null) {
						mAdLayoutNewListener.onReceiveBanner();
					}
				}
			} else if (SHOW_POPUP_TYPE == msg.what) {
				ExpandBannerAdBean mExpandBannerAdBean = (ExpandBannerAdBean) msg.obj;
				// 如果正在提前获取广告，则先存储广告，否则执行popupType逻辑
				if (isAdvanceLoading()) {
					// While the ahead fetch is open the reply is only cached for the next tap;
					// otherwise it answers a tap and is opened at once.
					adBean = mExpandBannerAdBean;
					setAdvanceLoading(false);
				} else {
					doIntoPage(mExpandBannerAdBean);
				}

			}
		}
	};
	/**
	 * Same routing for app-list replies under what 1: cache during an ahead fetch, otherwise open
	 * the list and report the click against mCurrentAd, which the icon display set before any
	 * app-list request.
	 */
	Handler appHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (isAdvanceLoading()) {
					appsBeans = (ArrayList<AppBean>) msg.obj;
					setAdvanceLoading(false);
				} else {
					doIntoAppsListPage((ArrayList<AppBean>) msg.obj);
					BIInterface.adLaunch(new Date(), 1,
							mCurrentAd.getPlanId(),
							BIInterface.getAdType(BIInterface.SHOWTYPE_ICON, mCurrentAd.getPopupType()),
							2, getActivityName());
					BIInterface.uploadAnalysisLogClick(mCurrentAd.getAdId(),
							mCurrentAd.getPlanId(), AdType.getTarget(ShowType.ICON,
									mCurrentAd.getPopupType(), TruncateMode.MIDDLE_TWO));
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Code-built view: popup type stays -1 and the scale stays the screen density unless the
	 * setters change them.
	 */
	public AdIconLayoutView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Layout-built view: the custom attributes are read after initView so iconsize can override
	 * the density it set; unrecognised values leave the defaults.
	 */
	public AdIconLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		String popupTypeStr = attrs.getAttributeValue(mNameSpace, "popuptype");
		Logger.getLogger().i("popupTypeStr: " + popupTypeStr);
		if (popupTypeStr != null) {
			if (popupTypeStr.equals("DIRECT")) {
				mPopupType = ExpandBannerAdBean.DIRECT_SKIP_AD_TYPE;
			} else if (popupTypeStr.equals("POP1")) {
				mPopupType = ExpandBannerAdBean.POP_AD_TYPE_1;
			} else if (popupTypeStr.equals("POP2")) {
				mPopupType = ExpandBannerAdBean.POP_AD_TYPE_2;
			}else if(popupTypeStr.equals("APPS")){
				mPopupType = ExpandBannerAdBean.POP_APP_LIST_TYPE;
			}
		}
		
		String iconSizeStr = attrs.getAttributeValue(mNameSpace,"iconsize");
		if(iconSizeStr != null){
			if(iconSizeStr.equals("LOW")){
				setIconDensity(Density.LOW);
			}else if(iconSizeStr.equals("MIDDLE")){
				setIconDensity(Density.MIDDLE);
			}else if(iconSizeStr.equals("HIGH")){
				setIconDensity(Density.HIGH);
			}else if(iconSizeStr.equals("XHIGH")){
				setIconDensity(Density.XHIGH);
			}
		}
	}

	/**
	 * Called from onWindowVisibilityChanged until an icon is shown; requestIcon runs whether
	 * AdManager initialisation finishes or fails.
	 */
	private void initData() {
		AdManager.AdManagerListener adManagerListener = new AdManager.AdManagerListener() {

			@Override
			public void initFinish() {
				requestIcon();
			}

			@Override
			public void initFailed() {
				requestIcon();
			}

		};
		mAdManager = AdManager.getAdManager(getContext(), adManagerListener);
		// Add the event listener here 注册点击事件 (on the UI thread: requestIcon may run on the session's HTTP thread)
		this.setOnClickListener(this);

		mAdManager.getHeadFile();
	}

	public void setPopupType(int popupType) {
		mPopupType = popupType;
	}

	/**
	 * Fixed scales per bucket, e.g. LOW gives a 45-pixel icon and XHIGH 120; only icons built
	 * afterwards use the new value.
	 */
	public void setIconDensity(Density mDensity) {
		switch (mDensity) {
		case LOW:
			mScale = 0.75f;
			break;
		case MIDDLE:
			mScale = 1f;
			break;
		case HIGH:
			mScale = 1.5f;
			break;
		case XHIGH:
			mScale = 2;
			break;
		default:
			break;
		}
	}

	private void initView() {
		Log.e("AdLayout", "AdIconLayoutView interface version 2.1");
		// Density from the display metrics, e.g. 2.0 makes the icon 120 pixels square.
		mScale = getContext().getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(paramsMenueAdView);

		// The language code falls back to en when the locale gives none.
		Locale locale = getContext().getResources().getConfiguration().locale;
		mLanguage = locale.getLanguage();
		if (mLanguage == null || mLanguage.length() == 0) {
			mLanguage = "en";
		}

		// A missing key is only logged and construction goes on.
		mSdkKey = AdManager.getPublisherId("AD_LAYOUT_SDK_KEY", getContext());
		if (mSdkKey == null || mSdkKey.equals("")) {
			Log.e("AdLayout", "Get AD_LAYOUT_APP_ID failed");
		}
	}

	/**
	 * Builds a square ImageView for PNG data or a GifView for GIF data; any other image type
	 * yields null and the caller then shows nothing.
	 */
	private View createBannerAd(BannerAdBean bannerAd) {
		View view = null;
		// 1: png/jpg 图片, 2: gif 动画
		if (bannerAd.getBannerAdImageType() == BannerAdBean.IMAGE_PNG) {
			ImageView bannerView = new ImageView(getContext());
			bannerView.setLayoutParams(new RelativeLayout.LayoutParams(
					(int) (60 * mScale), (int) (60 * mScale)));

			if (bannerAd.getImageData() != null) {
				// decodeByteArray returns null for undecodable data, leaving the ImageView empty.
				Bitmap iconBitmap = BitmapFactory.decodeByteArray(
						bannerAd.getImageData(), 0, bannerAd.getImageData().length);
				bannerView.setImageBitmap(iconBitmap);
			}

			view = bannerView;
		} else if (bannerAd.getBannerAdImageType() == BannerAdBean.IMAGE_GIF) {
			GifView gifView = new GifView(getContext(), mScale);
			gifView.setLayoutParams(new RelativeLayout.LayoutParams(
					(int) (60 * mScale), (int) (60 * mScale)));

			if (bannerAd.getImageData() != null) {
				gifView.setGifImage(bannerAd.getImageData());
			}
			view = gifView;
		}
		return view;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == VISIBLE) {
			// Only VISIBLE triggers work, and only until an icon has been shown.
			if (!mInitAd) {
				initData();
			}
		}
	}

	/**
	 * Opens the ad a tap asked for, choosing the action from the displayed icon's popup type
	 * rather than the passed ad's: the direct type opens the passed ad's link, the two popup types
	 * show an AdDialog whose dismissal comes back to dismissPop.
	 */
	private void doIntoPage(ExpandBannerAdBean mExpandBannerAdBean) {
		if (mCurrentAd != null) {
			if (mCurrentAd.getPopupType() == ExpandBannerAdBean.DIRECT_SKIP_AD_TYPE) {
				Utils.enterPage( mExpandBannerAdBean.getLink(),getContext());

				// 拼装日志信息
				BIInterface.adClick(new Date(), mExpandBannerAdBean.getLink(),
						mCurrentAd.getPlanId(),
						BIInterface.getAdType(BIInterface.SHOWTYPE_ICON, mCurrentAd.getPopupType()), 1,
						getActivityName());
				BIInterface.uploadAnalysisLogClick(mCurrentAd.getAdId(),
						mCurrentAd.getPlanId(), AdType.getTarget(ShowType.ICON,
								mCurrentAd.getPopupType(), TruncateMode.START_ONLY_ONE));
			} else if (mCurrentAd.getPopupType() == ExpandBannerAdBean.POP_AD_TYPE_1
					|| mCurrentAd.getPopupType() == ExpandBannerAdBean.POP_AD_TYPE_2) {
				AdDialog mAdDialog = new AdDialog(getContext(),
						mExpandBannerAdBean, ShowType.ICON);
				mAdDialog.setDismissListener(this);
				mAdDialog.show();
				if(mAdLayoutNewListener != null)
					mAdLayoutNewListener.showPop();
				
				// The click is reported at icon level and the dialog's display at popup level,
				// hence START_ONLY_ONE then MIDDLE_TWO.
				BIInterface.adClick(new Date(), mCurrentAd.getLink(),
						mCurrentAd.getPlanId(),
						BIInterface.getAdType(BIInterface.SHOWTYPE_ICON, mCurrentAd.getPopupType()), 1,
						getActivityName());
				BIInterface.uploadAnalysisLogClick(mExpandBannerAdBean.getAdId(),
						mCurrentAd.getPlanId(), AdType.getTarget(ShowType.ICON,
								mCurrentAd.getPopupType(), TruncateMode.START_ONLY_ONE));

				BIInterface.adLaunch(new Date(), 1,
						mExpandBannerAdBean.getAdId(),
						BIInterface.getAdType(BIInterface.SHOWTYPE_ICON, mCurrentAd.getPopupType()), 2,
						getActivityName());
				BIInterface.uploadAnalysisLogShow(mExpandBannerAdBean.getAdId(),
						mCurrentAd.getPlanId(), AdType.getTarget(ShowType.ICON,
								mCurrentAd.getPopupType(), TruncateMode.MIDDLE_TWO), true);
			}else{
				Logger.getLogger().i("this popup type is error");
			}

		}
	}
	/**
	 * Shows the list with this view as dismiss listener and tells the outer listener a popup is
	 * up.
	 */
	private void doIntoAppsListPage(ArrayList<AppBean> appsBeans){
		AppListDialog  mAppListDialog =  new AppListDialog(getContext(),appsBeans,ShowType.ICON);
		mAppListDialog.setDismissListener(this);
		mAppListDialog.show();
		if(mAdLayoutNewListener != null)
			mAdLayoutNewListener.showPop();
	}

	/**
	 * Keeps a single child: a new icon replaces the old one.
	 */
	private void displayView(View view) {
		removeAllViews();
		addView(view);
	}

	/**
	 * The handler casts the object to ExpandBannerAdBean, so the ad passed here must be one.
	 */
	public void setAdData(AdLayoutBean ad) {
		Message msg = handler.obtainMessage(UPDATE_AD);
		msg.obj = ad;

		handler.sendMessage(msg);
	}

	public void setAdListener(AdLayoutNewListener adNewListener) {
		synchronized (mAdapterListenerLock) {
			mAdLayoutNewListener = adNewListener;
		}
	}

	@Override
	public void onClick(View view) {

		// 防止双击
		if (mLastClick != 0
				&& System.currentTimeMillis() - mLastClick < 1000) {
			// Taps within one second of the last are dropped, and each dropped tap restarts the
			// window: taps at 0, 800 and 1500 ms open only once, since 1500 is 700 ms after 800.
			mLastClick = System.currentTimeMillis();
			return;
		}

		// The outer listener hears every tap that passes the debounce, even when there is nothing
		// to open yet.
		if (mAdLayoutNewListener != null) {
			mAdLayoutNewListener.onClickBanner();
		}

		mLastClick = System.currentTimeMillis();
		if (view == this) {
			// Nothing opens until an icon has been shown.
			if (mCurrentAd != null) {
				if(mCurrentAd.getPopupType() == ExpandBannerAdBean.POP_APP_LIST_TYPE){
					if(appsBeans != null){
						doIntoAppsListPage(appsBeans);
						BIInterface.adClick(new Date(), mCurrentAd.getLink(), mCurrentAd.getPlanId(),
								BIInterface.getAdType(BIInterface.SHOWTYPE_ICON, mCurrentAd.getPopupType()), 1,
								getActivityName());
						BIInterface.uploadAnalysisLogClick(mCurrentAd.getAdId(),
								mCurrentAd.getPlanId(), AdType.getTarget(ShowType.ICON,
										mCurrentAd.getPopupType(), TruncateMode.START_ONLY_ONE));
						BIInterface.adLaunch(new Date(), 1,
								mCurrentAd.getPlanId(),
								BIInterface.getAdType(BIInterface.SHOWTYPE_ICON, mCurrentAd.getPopupType()), 2,
								getActivityName());
						BIInterface.uploadAnalysisLogShow(mCurrentAd.getAdId(),
								mCurrentAd.getPlanId(), AdType.getTarget(ShowType.ICON,
										mCurrentAd.getPopupType(), TruncateMode.MIDDLE_TWO), true);
					}else{
						// Without a cached list the tap requests one; if no ahead fetch is open
						// the reply opens the list in appHandler, otherwise the first reply to
						// arrive is only cached and the later one opens it.
						requestApps();
					}
					
				}else{
					// A cached ad opens at once; otherwise requestAd's reply is opened by the
					// handler under the same flag rule.
					if (adBean != null) {
						doIntoPage(adBean);
					} else {
						requestAd();
					}
				}
			}
		}
	}

	// =============================================================================================
	// ====== Cloud ad request and response related code
	// =============================================================================================

	// 访问服务器接口获取对应信息
	private void requestIcon() {
		// Asks for the icon of an ad group; the reply comes back to onReceiveMenueAd or
		// onFailedToReceiveAd. A JSONException is printed and the request goes out with the fields
		// set so far.
		String httpUrl = "http://ads.example/boss/ad_getAdGroupForIcon.action";
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("sessionId", AdManager.getSessionId());
			if (mPopupType != -1)
				jsonParam.put("popupType", mPopupType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		GetCloudAdUtil getCloudAdUtil = new GetCloudAdUtil(getContext());
		getCloudAdUtil.setInterfaceType(GetCloudAdUtil.ICON_INTERFACE_TYPE);
		getCloudAdUtil.getAdLayoutCloudAd(this, httpUrl, jsonParam.toString());
	}
	// 请求推荐应用集合
	private void requestApps(){
		// Sends the shown icon's plan id as adGroupId; the reply arrives through
		// onReceiveMenueApp.
		String httpUrl = "http://ads.example/boss/ad_getRecommendAppsForIcon.action";
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("sessionId", AdManager.getSessionId());
			jsonParam.put("adGroupId", mCurrentAd.getPlanId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetCloudAdUtil getCloudAdUtil = new GetCloudAdUtil(getContext());
		getCloudAdUtil.setInterfaceType(GetCloudAdUtil.APP_LIST_INTERFACE_TYPE);
		getCloudAdUtil.getAdLayoutCloudAd(this, httpUrl,
				jsonParam.toString());
	}

	private void requestAd() {
		// The reply reaches onReceiveMenueAd, which routes it to SHOW_POPUP_TYPE because
		// mCurrentAd is set.
		String httpUrl = "http://ads.example/boss/ad_getAdForIcon.action";
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("sessionId", AdManager.getSessionId());
			jsonParam.put("adGroupId", mCurrentAd.getPlanId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetCloudAdUtil getCloudAdUtil = new GetCloudAdUtil(getContext());
		getCloudAdUtil.setInterfaceType(GetCloudAdUtil.EXPAND_BANNER_INTERFACE_TYPE);
		getCloudAdUtil.getAdLayoutCloudAd(this, httpUrl,
				jsonParam.toString());
	}

	@Override
	public void onFailedToReceiveAd(Exception e) {
		Logger.getLogger().e(e);
		// Clears the ahead-fetch flag so the reply to a later tap's request opens the page instead
		// of being cached.
		setAdvanceLoading(false);
		if (mAdLayoutNewListener != null) {
			mAdLayoutNewListener.onFailedToReceiveBanner(e);
		}
	}

	@Override
	public void onReceiveMenueAd(AdLayoutBean menueAd) {
		Logger.getLogger().e("obtain ad data succeed");
		// A null reply is reported as a failure and leaves the advance flag unchanged.
		if (menueAd != null) {
			// Until the group's icon is shown the reply is that icon; after that it is the ad that
			// a tap opens, fetched ahead or at the tap.
			if(mCurrentAd == null){
				setAdData(menueAd);
			}else{
				doAdData(menueAd);
			}
		} else {
			if (mAdLayoutNewListener != null) {
				mAdLayoutNewListener.onFailedToReceiveBanner(new Exception(
						"AdBean is null."));
			}
		}

	}
	/**
	 * Hands the reply to the handler under SHOW_POPUP_TYPE.
	 */
	private void doAdData(AdLayoutBean menueAd){
		Message msg = handler.obtainMessage(SHOW_POPUP_TYPE);
		msg.obj = menueAd;
		handler.sendMessage(msg);
	}
	/**
	 * Posts the list to appHandler under what 1.
	 */
	private void setAppsData(ArrayList<AppBean> appBeans){
		Message msg = appHandler.obtainMessage(1);
		msg.obj = appBeans;
		appHandler.sendMessage(msg);
	}

	@Override
	public void onReceivePushAdOrApp(AdOrAppsBean mAppBean) {
		
	}
	@Override
	public void onReceiveMenueApp(ArrayList<AppBean> mAppBean) {
		Logger.getLogger().e("obtain ad data succeed");
		// Every app-list reply goes to appHandler, which decides between caching and opening.
		setAppsData(mAppBean);
	}
	/**
	 * 是否在提前获取广告
	 * 要是在获取广告，当点击的时候将会等待直到获取到广告数据
	 * 否则直接跳转页面
	 * @return
	 */
	private boolean isAdvanceLoading(){
		// True from the request made after an icon is shown until a reply is cached or a failure
		// arrives.
		return isAdvanceLoading;
	}
	/**
	 * 设置成正在加载广告
	 */
	private void setAdvanceLoading(boolean isAdvanceLoading){
		this.isAdvanceLoading = isAdvanceLoading;
	}
	

	private String getActivityName() {
		// Class name of the hosting context, sent as the page name with each report.
		return getContext().getClass().getName();
	}

	

	@Override
	public void onClickBanner() {
		
	}

	@Override
	public void onFailedToReceiveBanner(Exception ex) {
		
	}

	@Override
	public void onReceiveBanner() {
		
	}

	@Override
	public void showPop() {
		
	}

	@Override
	public void dismissPop() {
		// Dialogs created here take this view as dismiss listener; this method passes dismissPop
		// on to the outer listener, while the other listener methods above do nothing.
		if(mAdLayoutNewListener != null){
			mAdLayoutNewListener.dismissPop();
		}
	}
	
}
