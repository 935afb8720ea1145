/*
 * Shows one cloud-served ad, either an icon-with-text row or a PNG/GIF banner, and reports its
 * life cycle to an adapter listener. When the window becomes visible and no ad is shown yet, it
 * requests an ad through GetCloudAdUtil with itself as the callback. A received bean is posted to
 * a handler, so the child views are rebuilt on the thread that created this view. Each display,
 * failure and click is logged through BIInterface. A click opens the ad's link, may queue a
 * conversion record, and reports the click on a background thread.
 */
package net.prinevan.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import net.prinevan.ad.bean.AdLayoutBean;
import net.prinevan.ad.bean.AdOrAppsBean;
import net.prinevan.ad.bean.AppBean;
import net.prinevan.ad.bean.BannerAdBean;
import net.prinevan.ad.bean.CVRActionBean;
import net.prinevan.ad.bean.IconTextAdBean;
import net.prinevan.ad.http.HttpHandler;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.BIInterface;
import net.prinevan.ad.util.GetCloudAdInterface;
import net.prinevan.ad.util.GetCloudAdUtil;
import net.prinevan.ad.util.Logger;
import net.prinevan.ad.util.Utils;
import net.prinevan.ad.view.GifView;

import org.json.JSONException;
import org.json.JSONObject;

class AdLayoutView extends RelativeLayout implements View.OnClickListener, GetCloudAdInterface {

    /**
     * Message code the handler checks before casting msg.obj to an AdLayoutBean.
     */
    private static final byte UPDATE_AD = 1;
    
	/**
	 * Display density read in initView; it converts dp sizes to pixels and rescales decoded
	 * bitmaps.
	 */
	private float mScale = 1.0f;
	private AdapterAdListener mAdapterListener;
	private String mLanguage;
	private AdLayoutBean mCurrentAd;
	private String mSdkKey;
	/**
	 * Guards mAdapterListener so a setAdListener call from another thread does not race the
	 * handler's success callbacks.
	 */
	private Object mAdapterListenerLock = new Object();
	/**
	 * Set once an ad view is displayed; until then every change to VISIBLE starts a new fetch.
	 */
	private boolean mInitAd = false;
	
	AdLayoutView(Context context) {
		super(context);
		initView();
	}

	AdLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mScale = getContext().getResources().getDisplayMetrics().density;
		setBackgroundColor(0xbf22202f);
		LayoutParams paramsMenueAdView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(paramsMenueAdView);
		
		//get language
		mLanguage = getContext().getResources().getConfiguration().locale.getLanguage();
		// Falls back to "en" when the locale reports an empty language.
		if (mLanguage == null || mLanguage.length() == 0) {
			mLanguage = "en";
		}
		mSdkKey = AdManager.getPublisherId("AD_LAYOUT_SDK_KEY", getContext());
		// A missing key is only logged; loading still goes ahead and the key goes as-is into
		// conversion records.
		if (mSdkKey == null || mSdkKey.equals("")) {
			Log.e("AdLayout", "Get AD_LAYOUT_APP_ID failed");
		}
	}
	
	/**
	 * Builds a row 50 dp high: icon and text on the left, a download indicator pinned to the
	 * right, both centred vertically.
	 */
	private View createIconTextAd(IconTextAdBean iconTextAd) {
		// These ids let RelativeLayout rules refer to sibling views; the LEFT_OF rule below uses
		// downloadID.
		int iconID = 17;
		int downloadID = 18;
		int adTextID = 19;
		// Rounds 50 dp to pixels: density 1.5 gives 75.5, truncated to 75, and density 2.0 gives
		// 100.5, truncated to 100.
		int h =(int)(50 * mScale + 0.5f);
		//create layout as below
		//icon Text downloadicon
		
		RelativeLayout adView = new RelativeLayout(getContext());
		LayoutParams adViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, h);
		adView.setLayoutParams(adViewLayoutParams);
		
		//create icon and text by LinearLayout
		LinearLayout IconAndTextLayout = new LinearLayout(getContext());
		LayoutParams IconAndTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		IconAndTextLayout.setLayoutParams(IconAndTextLayoutParams);
		
		//icon
		LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		ImageView icon = new ImageView(getContext());
		icon.setId(iconID);
		icon.setPadding(8, 2, 3, 2);
		icon.setLayoutParams(iconLayoutParams);
		
		//set image data
		if(iconTextAd.getImageData() != null && iconTextAd.getImageData().length > 0) {
			Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconTextAd.getImageData(), 0, iconTextAd.getImageData().length);
			// Lowering the bitmap density by the screen scale makes it draw larger (density 320
			// with scale 2.0 becomes 160). Undecodable bytes give a null bitmap, and the resulting
			// exception is caught by the handler and reported as a failure.
			int reDensity = (int)(iconBitmap.getDensity()/mScale);
			iconBitmap.setDensity(reDensity);
			icon.setImageBitmap(iconBitmap);
		}
		IconAndTextLayout.addView(icon);
		
		//text
		LayoutParams wordLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);		
		TextView word = new TextView(getContext());
		word.setId(adTextID);
		word.setTextColor(ColorStateList.valueOf(Color.WHITE));
		word.setEllipsize(TextUtils.TruncateAt.END);
        word.setMaxLines(3);
		word.setTextSize(14);
		word.setPadding(3, 2, 3, 2);
		word.setGravity(Gravity.CENTER);
		word.setLayoutParams(wordLayoutParams);
		word.setText(iconTextAd.getText());
		IconAndTextLayout.addView(word);
		
		//download indicator
		ImageView downloadIcon = new ImageView(getContext());
		downloadIcon.setId(downloadID);		
		// Loaded from the class path; a null result leaves the indicator blank.
		Bitmap downloadpng = getImageFromAssetFile("adlayout_ad_download.png");
		if(downloadpng != null) {
			int scaledDensity = (int)(downloadpng.getDensity()/mScale);
			downloadpng.setDensity(scaledDensity);
			downloadIcon.setImageBitmap(downloadpng);			
		}
		RelativeLayout.LayoutParams lpDownloadIcon = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		lpDownloadIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);	
		lpDownloadIcon.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		downloadIcon.setPadding(8, 2, 5, 0);
		
		RelativeLayout.LayoutParams lpIconAndTextLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpIconAndTextLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Keeps the icon and text from running under the download indicator.
		lpIconAndTextLayout.addRule(RelativeLayout.LEFT_OF, downloadID);
		lpIconAndTextLayout.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		adView.addView(IconAndTextLayout, lpIconAndTextLayout);
		adView.addView(downloadIcon, lpDownloadIcon);
		return adView;
	}
	
	/**
	 * PNG data goes to an ImageView and GIF data to a GifView that gets the screen scale; any
	 * other image type yields an empty container.
	 */
	private View createBannerAd(BannerAdBean bannerAd) {
		RelativeLayout adView = new RelativeLayout(getContext());
		LayoutParams adViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(adViewLayoutParams);
		if(bannerAd.getBannerAdImageType() == BannerAdBean.IMAGE_PNG) {
			ImageView banner = new ImageView(getContext());
			if(bannerAd.getImageData() != null) {
				Bitmap iconBitmap = BitmapFactory.decodeByteArray(bannerAd.getImageData(), 0, bannerAd.getImageData().length);
				int reDensity = (int)(iconBitmap.getDensity()/mScale);
				iconBitmap.setDensity(reDensity);
				banner.setImageBitmap(iconBitmap);
			}
			adView.addView(banner);
		}else if(bannerAd.getBannerAdImageType() == BannerAdBean.IMAGE_GIF) {
			GifView banner = new GifView(getContext(), mScale);
			if(bannerAd.getImageData() != null) {
				banner.setGifImage(bannerAd.getImageData());
			}
			adView.addView(banner);
		}
		return adView;
	}
	
	/**
	 * getResourceAsStream resolves fileName relative to this class's package. Any failure,
	 * including a missing resource, is printed and the method returns null.
	 */
	private Bitmap getImageFromAssetFile(String fileName){
        Bitmap image = null;
        try{
            InputStream is = getClass().getResourceAsStream(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return image;
    }
	
	/**
	 * Replaces whatever ad was shown before, so only one ad child exists at a time.
	 */
	private void displayView(View view) {
		removeAllViews();
		addView(view);
	}
	
	/**
	 * Callable from any thread; the handler does the view work on its own thread.
	 */
	public void setAdData (AdLayoutBean ad) {
		Message msg=new Message();
		msg.what = UPDATE_AD;
		msg.obj = ad;
        handler.sendMessage(msg); 
	}
	
	void setAdListener(AdapterAdListener adListener) {
		synchronized (mAdapterListenerLock) {
			mAdapterListener = adListener;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only clicks on this container count, and only once an ad with a link has been stored.
		if (v == this && mCurrentAd != null && mCurrentAd.getHref() != null) {
			//enterPage
			try{
				// A missing activity for the link is only logged; the click is still counted and
				// reported below.
				Utils.enterPage(mCurrentAd.getHref(), getContext());
			} catch (ActivityNotFoundException e) {
				Log.e("AdLayout", e.toString());
			}
			
			//BI click
			BIInterface.adClick(new Date(), mCurrentAd.getHref(), mCurrentAd.getAdId(), "BG", 1, getActivityName());
			
			//cvr action
			boolean hasCVR = false;
			// The conversion receiver class is optional. If Class.forName cannot find it, the
			// exception is swallowed, hasCVR stays false and no conversion record is queued.
			try {
				Class cls = Class.forName("net.prinevan.ad.CVRReceiver");
				if(cls != null) {
					hasCVR = true;
				} else {
					hasCVR = false;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if(hasCVR) {
				CVRActionBean cVRAction = new CVRActionBean(mSdkKey, mCurrentAd.getAdId(), mCurrentAd.getPlanId(), mCurrentAd.getPackageName(), System.currentTimeMillis());
				AdManager.addCVR(cVRAction);
			}
			
			//report click
			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("sessionId", AdManager.getSessionId());
				jsonParam.put("adId", mCurrentAd.getAdId());
				jsonParam.put("planId", mCurrentAd.getPlanId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "http://ads.bannerhub.example/bbmf_boss/application_clickAdvertising.action";
			// The report runs on its own thread, so the click handler does not wait on the
			// network.
			HttpHandler httpHandler = new HttpHandler(url, jsonParam.toString(), null);
			new Thread(httpHandler).start();
			
			//callback
			if (mAdapterListener != null) {
				mAdapterListener.onClickAd();
			}
		}
	}
	
	@Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Runs on every window visibility change. The mInitAd check stops new fetches once an ad
        // is shown, and the click listener is attached with each fetch.
        if(visibility == View.VISIBLE&&!mInitAd) {
        	//get Ad data
    		String httpUrl = "http://ads.bannerhub.example/bbmf_boss/application_getAdvertising.action";
    		JSONObject jsonParam = new JSONObject();
    		try {
    			jsonParam.put("responseType", "json");
    			jsonParam.put("sessionId", AdManager.getSessionId());
    			jsonParam.put("adSize", "banner");
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		GetCloudAdUtil getCloudAdUtil = new GetCloudAdUtil(getContext());
    		// Results come back through onReceiveMenueAd or onFailedToReceiveAd.
    		getCloudAdUtil.getAdLayoutCloudAd(this, httpUrl, jsonParam.toString());
    		setOnClickListener(this);
        }
    }
	
	@Override
	public void onFailedToReceiveAd(Exception e) {
		Logger.getLogger().e(e);
		if (mAdapterListener != null) {
			mAdapterListener.onFailedToReceiveAd(e);
		}
	}
	
	/**
	 * Created when the view is constructed, so messages are handled on that thread's looper,
	 * normally the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == UPDATE_AD){
				AdLayoutBean ad = (AdLayoutBean) msg.obj;
				// Only the two known ad types are handled; a bean of any other type is dropped
				// without any callback.
				if (ad.getAdType().equals(IconTextAdBean.ICONTEXT_AD_TYPE)) {
					// Any exception while building this view is logged to BI with status 0 and
					// reported as a failure.
					try{
						View adView;
						adView = createIconTextAd((IconTextAdBean) ad);
						if (adView != null) {
							displayView(adView);
							mInitAd = true;
		                }
						mCurrentAd = ad;
						// Status 1 marks a successful launch; the failure paths log 0.
						BIInterface.adLaunch(new Date(), 1, mCurrentAd.getAdId(), "BG", 1, getActivityName());
						// Holding the lock means a listener being cleared at the same moment
						// either gets this callback fully or not at all.
						synchronized (mAdapterListenerLock) {
							if (mAdapterListener != null) {
								mAdapterListener.onReceiveAd();
							}
						}
					} catch (Exception e) {
						BIInterface.adLaunch(new Date(), 0, ad.getAdId(), "BG", 1, getActivityName());
						Log.e("AdLayout", e.toString());
						if (mAdapterListener != null) {
							mAdapterListener.onFailedToReceiveAd(e);
						}
					}
					
				} else if (ad.getAdType().equals(BannerAdBean.BANNER_AD_TYPE)) {
					try {					
						// A banner without image bytes fails at once, before any view is built.
						if (ad.getImageData() != null) {
							View adView = createBannerAd((BannerAdBean) ad);
							if (adView != null) {
								displayView(adView);
								mInitAd = true;
			                }
							mCurrentAd = ad;
						} else {
							Logger.getLogger().i("Banner image data is null.");
							BIInterface.adLaunch(new Date(), 0, ad.getAdId(), "BG", 1, getActivityName());
							if (mAdapterListener != null) {
								mAdapterListener.onFailedToReceiveAd(new Exception("Banner image data is null."));
							}
							return;
						}				
					} catch (Exception e) {
						BIInterface.adLaunch(new Date(), 0, ad.getAdId(), "BG", 1, getActivityName());
						Log.e("AdLayout", e.toString());
						if (mAdapterListener != null) {
							mAdapterListener.onFailedToReceiveAd(e);
						}
						return;
					}
					// Reached only when the banner was displayed, since every failure branch above
					// returns.
					BIInterface.adLaunch(new Date(), 1, ad.getAdId(), "BG", 1, getActivityName());
					synchronized (mAdapterListenerLock) {
						if (mAdapterListener != null) {
							mAdapterListener.onReceiveAd();
						}
					}
				}
			}
		}
	};
	
	@Override
	public void onReceiveMenueApp(ArrayList<AppBean> mAppBean) {
		
	}

	@Override
	public void onReceiveMenueAd (AdLayoutBean menueAd) {
		// A null bean becomes a failure; otherwise the bean goes through setAdData to the handler.
		Logger.getLogger().e("obtain ad data succeed");
		if (menueAd != null) {
			setAdData(menueAd);
		} else {
			if (mAdapterListener != null) {
				mAdapterListener.onFailedToReceiveAd(new Exception("AdBean is null."));
			}
		}
	}

	@Override
	public void onReceivePushAdOrApp(AdOrAppsBean mAppBean) {
		
	}
	
	/**
	 * Name of the context class, usually the hosting activity, sent with each BI event.
	 */
	private String getActivityName(){
		return getContext().getClass().getName();
	}

}
