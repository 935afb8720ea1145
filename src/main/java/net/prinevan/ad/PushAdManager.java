/*
 * Fetches either a single expandable banner ad or a list of recommended apps for a push event and
 * shows it in a dialog. getAdOrRecommendAppsForPush initializes AdManager, and then requestAd_Apps
 * posts a JSON request through GetCloudAdUtil with this object as the callback. A result arrives
 * in onReceivePushAdOrApp and passes through updateHandler, which unwraps it into a banner message
 * or an app-list message and builds the matching dialog. Each shown dialog notifies the registered
 * listener, logs the impression through BIInterface and uses this object as its dismiss listener,
 * so dismissPop reaches the outer listener.
 */
package net.prinevan.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import net.prinevan.ad.bean.AdLayoutBean;
import net.prinevan.ad.bean.AdOrAppsBean;
import net.prinevan.ad.bean.AppBean;
import net.prinevan.ad.bean.ExpandBannerAdBean;
import net.prinevan.ad.constant.AdLayoutConstant;
import net.prinevan.ad.constant.AdLayoutConstant.AdType.TruncateMode;
import net.prinevan.ad.constant.AdLayoutConstant.PopupType;
import net.prinevan.ad.constant.AdLayoutConstant.ShowType;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.BIInterface;
import net.prinevan.ad.util.GetCloudAdInterface;
import net.prinevan.ad.util.GetCloudAdUtil;
import net.prinevan.ad.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushAdManager implements GetCloudAdInterface, AdLayoutNewListener  {
	public static final String PUSH_TYPE_START="start";
	public static final String PUSH_TYPE_QUIT="quit";
	public static final String PUSH_TYPE_PAUSE="pause";
	public static final String PUSH_TYPE_LOADING="loading";	
	/**
	 * Message codes for updateHandler: a single banner, an app list, and a server result that
	 * still has to be unwrapped into one of those two.
	 */
	public static final int UPDATE_ID = 1;
	public static final int APPS_LIST_ID = 2;
	public static final int AD_OR_APPSLIST_ID = 3;
	private AdLayoutNewListener mAdLayoutNewListener;
	/**
	 * Guards the replacement of mAdLayoutNewListener in setAdListener and its onReceiveBanner
	 * calls in updateHandler.
	 */
	private Object mAdapterListenerLock = new Object();
	private AdManager mAdManager;
	private Context context;

	public PushAdManager(Context context){
		this.context = context;
	}

	/**
	 *  Get an ad or recommended applications list.
	 * @param popupType
	 * @param eventName
	 */
	public void getAdOrRecommendAppsForPush(final int popupType,
			final String eventName) {
		Log.e("AdLayout", "getAdOrRecommendAppsForPush interface version 2.1");

		AdManager.AdManagerListener adManagerListener = new AdManager.AdManagerListener() {
			@Override
			public void initFinish() {
				requestAd_Apps(popupType, eventName);
			}
			// A failed initialization still goes on to the request, so the push request does not
			// depend on init succeeding.
			@Override
			public void initFailed() {
				requestAd_Apps(popupType, eventName);
			}
		};
		mAdManager = AdManager.getAdManager(context,adManagerListener);
		mAdManager.getHeadFile();
	}


	public void setAdListener(AdLayoutNewListener adListener) {
		synchronized (mAdapterListenerLock) {
			this.mAdLayoutNewListener = adListener;
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * that thread needs a Looper, and every message, together with the dialogs it creates, is
	 * handled there.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_ID) {
				if (msg != null) {
					synchronized (mAdapterListenerLock) {
						if (mAdLayoutNewListener != null) {
							mAdLayoutNewListener.onReceiveBanner();
						}
					}
					ExpandBannerAdBean mExpandBannerAdBean = (ExpandBannerAdBean) msg.obj;
					// Flags the bean as pushed before the dialog reads it.
					mExpandBannerAdBean.setPush(true);
					AdDialog mAdDialog = new AdDialog(context,
							mExpandBannerAdBean,
							ShowType.PUSH);
					mAdDialog.setDismissListener(PushAdManager.this);
					mAdDialog.show();
					if(mAdLayoutNewListener!=null){
						mAdLayoutNewListener.showPop();
					}
					// bi
					BIInterface.adLaunch(new Date(), 1,
							mExpandBannerAdBean.getAdId(), BIInterface.getAdType(BIInterface.SHOWTYPE_PUSH, mExpandBannerAdBean.getPopupType()), 1, getActivityName());
					//fetch analysis log
					BIInterface.uploadAnalysisLogShow(mExpandBannerAdBean.getAdId(),
							mExpandBannerAdBean.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.PUSH, mExpandBannerAdBean.getPopupType(), TruncateMode.MIDDLE_TWO), true);
				}
			} else if (msg.what == APPS_LIST_ID) {
				if (msg.obj != null) {
					synchronized (mAdapterListenerLock) {
						if (mAdLayoutNewListener != null) {
							mAdLayoutNewListener.onReceiveBanner();
						}
					}
					ArrayList<AppBean> mAppBeans = (ArrayList<AppBean>) msg.obj;
					for (AppBean bean : mAppBeans) {
						bean.setPush(true);
					}
					// An empty list shows no dialog and logs nothing, though onReceiveBanner has
					// already been called. With three apps, all three are marked as pushed, one
					// dialog lists them, and the logs use the first app's plan id and ad id.
					if (mAppBeans.size() > 0) {
						AppListDialog mAppListDialog = new AppListDialog(context,
								mAppBeans, ShowType.PUSH);
						mAppListDialog.setDismissListener(PushAdManager.this);
						mAppListDialog.show();
						if(mAdLayoutNewListener!=null){
							mAdLayoutNewListener.showPop();
						}
						// bi
						BIInterface.adLaunch(new Date(), 1,
								mAppBeans.get(0).getPlanId(),
								BIInterface.getAdType(BIInterface.SHOWTYPE_PUSH, BIInterface.POPUPTYPE_POPUP_APP_LIST),
								1, getActivityName());
						//fetch analysis log
						BIInterface.uploadAnalysisLogShow(mAppBeans.get(0).getAdId(),
								mAppBeans.get(0).getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.PUSH, 
										PopupType.POPUP_APP_LIST, TruncateMode.MIDDLE_TWO), true);
					}
				}
			} else if(msg.what == AD_OR_APPSLIST_ID){
				if(msg.obj!=null){
					AdOrAppsBean mAdOrAppsBean =(AdOrAppsBean)msg.obj;
					// The banner takes priority: a result holding both a banner and an app list
					// shows only the banner, and one holding neither calls no listener.
					if (mAdOrAppsBean.getmExpandBannerAdBean() != null) {
						Message msgBean = obtainMessage(UPDATE_ID);
					msgBean.obj = mAdOrAppsBean.getmExpandBannerAdBean();
					sendMessage(msgBean);
					} else if(mAdOrAppsBean.getRecomApps() != null){
						Message msgApps = obtainMessage(APPS_LIST_ID);
					msgApps.obj = mAdOrAppsBean.getRecomApps();
					sendMessage(msgApps);
				}
			}
		}
		}
	};

	/**
	 * Get the ad or recommended list goodies
	 * @param popupType
	 * @param eventName
	 */
	private void requestAd_Apps(int popupType, String eventName) {
		String httpUrl = "http://ads.service.example/bbmf_boss/ad_geAdOrRecommendAppsForPush.action";
		JSONObject jsonParam = new JSONObject();
		try{
			jsonParam.put("sessionId", AdManager.getSessionId());
			// popupType is sent only for 1, 2 or 3, so 0, a negative value or 4 leaves the key
			// out.
			if (popupType > 0 && popupType < 4) {
				jsonParam.put("popupType", popupType);
			}
			jsonParam.put("eventName", eventName);
		}catch (JSONException e) {
			// A JSONException is only printed, and the request is still sent with whichever fields
			// were added before it.
			e.printStackTrace();
		}
		GetCloudAdUtil getCloudAdUtil = new GetCloudAdUtil(context);
		getCloudAdUtil
				.setInterfaceType(GetCloudAdUtil.PUSH_AD_APPLIST_INTERFACE_TYPE);
		// The response comes back through onReceivePushAdOrApp or onFailedToReceiveAd on this
		// object.
		getCloudAdUtil.getAdLayoutCloudAd(this, httpUrl, jsonParam.toString());
	}

	@Override
	public void onReceiveMenueAd(AdLayoutBean menueAd) {
		// no-op
	}

	@Override
	public void onFailedToReceiveAd(Exception e) {
		Logger.getLogger().e(e);
		if(mAdLayoutNewListener!=null){
			// The listener gets a fixed message, while the exception that was actually received
			// goes only to the log.
			mAdLayoutNewListener.onFailedToReceiveBanner(new Exception("AdBean is null."));
		}
	}

	@Override
	public void onReceiveMenueApp(ArrayList<AppBean> mAppBean) {
		//no-op
	}

	protected String getActivityName() {
		// Used as the screen name in the BI logs; it is the context's class name, so it names an
		// activity only when the context is one.
		return context == null ? null : context.getClass().getName();
	}

	@Override
	public void onReceivePushAdOrApp(AdOrAppsBean mAppBean) {
		Logger.getLogger().e("obtain push ad data succeed");
		// Posting through updateHandler moves the dialog work onto the handler's thread, whichever
		// thread delivers this callback.
		Message msg = updateHandler.obtainMessage(AD_OR_APPSLIST_ID);
		msg.obj = mAppBean;
		updateHandler.sendMessage(msg);
	}

	@Override
	public void onFailedToReceiveBanner(Exception ex) {
	}

	@Override
	public void onReceiveBanner() {
	}

	@Override
	public void onClickBanner() {
	}

	@Override
	public void dismissPop() {
		if(mAdLayoutNewListener!=null){
			mAdLayoutNewListener.dismissPop();
		}
	}

	@Override
	public void showPop() {
	}
}
