/*
 * A banner ad view that fetches an ad from a server, shows it either as an image banner or as an
 * icon-and-text row, replaces it about every 20 seconds, and on a click opens a link or a dialog.
 * The first time the window becomes visible, initData obtains an AdManager whose init callback
 * calls requestBanner. GetCloudAdUtil then reports back through onReceiveMenueAd or
 * onFailedToReceiveAd, and a received ad is posted to handler, which builds and displays the view
 * and records show events through BIInterface. The rotation runs on cycleHandler. While the window
 * is hidden or a pop-up dialog is open, a due refresh is deferred by setting mWaitTime, and
 * onWindowVisibilityChanged or dismissPop re-sends it later. isVisibility, isDialogVisible and
 * mWaitTime are the state shared between these paths.
 */
package net.prinevan.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import net.prinevan.ad.bean.ExpandBannerAdBean;
import net.prinevan.ad.constant.AdLayoutConstant;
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

/**
 *Show banner ads.
 *
 */
public class AdBannerLayoutView extends RelativeLayout implements GetCloudAdInterface, View.OnClickListener,AdLayoutNewListener{
	/**
	 * XML namespace used by the two-argument constructor to read the custom "popuptype" attribute.
	 */
	private static final String mNameSpace = "http://schema-host.example/android/schema";
	private String mLanguage;
	private AdManager mAdManager;
	/**
	 * Display density. It is multiplied to turn dp into pixels and divided into bitmap densities
	 * so that images are drawn enlarged.
	 */
	private float mScale=1.0f;
	/**
	 * The ad that is currently displayed, which onClick reads for its link and popup type. It
	 * stays null until the first successful display, so earlier clicks only notify the listener.
	 */
	private ExpandBannerAdBean mCurrentAd;
	private String mSdkKey;
	private AdLayoutNewListener mAdLayoutNewListener;
	/**
	 * Guards assignment of mAdLayoutNewListener and the onReceiveBanner deliveries. The other
	 * listener calls read the field without taking this lock.
	 */
	private Object mAdapterListenerLock=new Object();
	/**
	 * Becomes true once an ad view has been displayed. Until then, every time the window turns
	 * visible initData runs again.
	 */
	private boolean mInitAd=false;
	/**
	 * -1 means no preference, in which case requestBanner leaves popupType out of the request.
	 */
	private int mPopupType=-1;
	/**
	 * Time of the most recent click, whether it was accepted or swallowed. 0 means no click has
	 * happened yet.
	 */
	private long mLastClick=0;
	private boolean isVisibility;
	private boolean isDialogVisible;
	/**
	 * Delay in ms from a successful fetch to the next rotation request.
	 */
	private static final int CYCLE_TIME=20000;
    private static final byte UPDATE_AD = 1;
    /**
     * Delay in ms before a failed fetch is retried. retryTime counts these retries and allows at
     * most 3 in a row.
     */
    public static final int RETRY_INTERVAL = 5000;
	private int retryTime = 0;
	/**
	 * Set when a rotation came due while the view could not refresh. The next visibility change or
	 * dialog dismissal consumes it by sending CYCLE_ID immediately.
	 */
	private boolean mWaitTime = false;

	/**
	 * Takes effect on the next requestBanner call and does not affect the ad already shown.
	 */
	public void setPopupType(int popupType) {
		this.mPopupType = popupType;
	}    

	/**
	 * Constructor function
	 * @param context
	 */
	public AdBannerLayoutView(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * Constructor function
	 * @param context
	 * @param attrs
	 */
	public AdBannerLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		// Only "DIRECT", "POP1" and "POP2" are recognised. Any other value, or a missing
		// attribute, leaves mPopupType at -1.
		String popupTypeStr=attrs.getAttributeValue(mNameSpace, "popuptype");
		Logger.getLogger().i("popupTypeStr: "+popupTypeStr);
		if(popupTypeStr!=null){
			if(popupTypeStr.equals("DIRECT"))
				mPopupType=ExpandBannerAdBean.DIRECT_SKIP_AD_TYPE;
			else if(popupTypeStr.equals("POP1"))
				mPopupType=ExpandBannerAdBean.POP_AD_TYPE_1;
			else if(popupTypeStr.equals("POP2"))
				mPopupType=ExpandBannerAdBean.POP_AD_TYPE_2;
		}
	}

	/**
	 * Manager initials and call 'requestBanner()'.
	 */
	private void initData() {
		// Both callbacks request a banner, so a failed manager init still attempts a fetch.
		AdManager.AdManagerListener adManagerListener = new AdManager.AdManagerListener() {
			@Override
			public void initFinish() {
				requestBanner();
			}

			@Override
			public void initFailed() {
				requestBanner();
			}
		};
		mAdManager = AdManager.getAdManager(getContext(), adManagerListener);
		// Set here on the UI thread: requestBanner may run on the session's HTTP thread.
		setOnClickListener(this);
		// requestBanner is reached only through the listener callbacks above or through
		// cycleHandler, so the first fetch depends on the manager invoking one of those callbacks
		// after this call.
		mAdManager.getHeadFile();
	}
   
	/**
	 * Initial layout. 
	 */
	private void initView() {
		Log.e("AdLayout", "AdBannerLayoutView interface version 2.1");
		mScale = getContext().getResources().getDisplayMetrics().density;
		// A dark, partly transparent background: the alpha byte is 0xbf out of 0xff.
		setBackgroundColor(0xbf22202f);
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(paramsMenueAdView);
		mLanguage=getContext().getResources().getConfiguration().locale.getLanguage();
		// Falls back to "en" when the locale reports no language.
		if(mLanguage==null||mLanguage.length()==0)
			mLanguage="en";
		
		// A missing SDK key is only logged, and construction continues.
		mSdkKey=AdManager.getPublisherId("AD_LAYOUT_SDK_KEY", getContext());
		if(mSdkKey==null||mSdkKey.equals(""))
			Log.e("AdLayout", "Get AD_LAYOUT_APP_ID failed");
	}

	/**
	 * Create icon view.
	 * @param iconTextAd
	 * @return icon view
	 */
	private View createIconTextAd(ExpandBannerAdBean iconTextAd){
		// Fixed child ids let the RelativeLayout rules refer to siblings, such as LEFT_OF
		// DOWNLOADID below. The ids need to stay unique within adView.
		final int ICONID = 17;
		final int DOWNLOADID = 18;
		final int ADTEXTID = 19;
		
		// Converts 50 dp to pixels, rounded: a scale of 1.5 gives 75.5, which truncates to 75 px.
		int h=(int)(50.0f*mScale+0.5f);
		RelativeLayout adView=new RelativeLayout(getContext());
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, h);
		adView.setLayoutParams(adViewLayoutParams);
		
		
		LinearLayout iconAndTextLayout = new LinearLayout(getContext());
		LayoutParams iconAndTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		iconAndTextLayout.setLayoutParams(iconAndTextLayoutParams);
		//icon
		LayoutParams iconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		// With no image data the icon is left out entirely, and the text starts at the left edge.
		if(iconTextAd.getImageData()!=null&&iconTextAd.getImageData().length>0){
			if (iconTextAd.getBannerAdImageType() == BannerAdBean.IMAGE_GIF) {
				GifView iconGifImage = new GifView(getContext());
				iconGifImage.setId(ICONID);
				iconGifImage.setPadding(8, 2, 3, 2);
				iconGifImage.setLayoutParams(iconLayoutParams);
				iconGifImage.setGifImage(iconTextAd.getImageData());
				iconAndTextLayout.addView(iconGifImage);
			} 
			else {
				ImageView icon=new ImageView(getContext());
				icon.setId(ICONID);
				icon.setPadding(8, 2, 3, 2);
				icon.setLayoutParams(iconLayoutParams);
				// decodeByteArray returns null for undecodable bytes, so the getDensity call would
				// throw. The handler's catch then reports the ad as a failed display.
				Bitmap bitmap=BitmapFactory.decodeByteArray(iconTextAd.getImageData(), 0,iconTextAd.getImageData().length);
				int densityDpi=bitmap.getDensity();
				// Lowering the declared density makes the bitmap draw larger: a density of 320
				// with a scale of 2.0 becomes 160, so the image is drawn at twice its pixel size.
				int reDensity=(int)(densityDpi/mScale);
				bitmap.setDensity(reDensity);
				icon.setImageBitmap(bitmap);
				iconAndTextLayout.addView(icon);
			}
		}
		
		
		LayoutParams wordLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		TextView word=new TextView(getContext());
		word.setId(ADTEXTID);
		word.setTextColor(ColorStateList.valueOf(0xffffffff));
		word.setEllipsize(TextUtils.TruncateAt.END);
		word.setMaxLines(3);
		word.setTextSize(14.0f);
		word.setPadding(3, 2, 3, 2);
		word.setGravity(Gravity.CENTER);
		word.setLayoutParams(wordLayoutParams);
		word.setText(iconTextAd.getText());
		iconAndTextLayout.addView(word);
		
		ImageView downloadIcon = new ImageView(getContext());
		downloadIcon.setId(DOWNLOADID);
		// The image is loaded from a class resource next to this class, not from Android assets.
		// If it is missing the result is null and the ImageView stays empty.
		Bitmap downloadpng=getImageFromAssetFile("adlayout_ad_download.png");
		if(downloadpng!=null)
		{
			int scaledDensity = (int) (downloadpng.getDensity() / mScale);
			downloadpng.setDensity(scaledDensity);
			downloadIcon.setImageBitmap(downloadpng);
		}		
		
		//设置图片在父容器中的属性
		LayoutParams lpDownloadIcon = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lpDownloadIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//可以设置具体的层属性如底对齐、右对齐
		lpDownloadIcon.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
		downloadIcon.setPadding(8, 2, 5, 0);


		//View的属性（设置iconAndTextLayout在adView里面的属性）
		LayoutParams lpIconAndTextLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpIconAndTextLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Keeps the icon-and-text block ending where the download icon begins. The rule is
		// resolved by id even though the icon is added afterwards.
		lpIconAndTextLayout.addRule(RelativeLayout.LEFT_OF, DOWNLOADID);
		lpIconAndTextLayout.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
		//將icon加入到adView之中。
		adView.addView(iconAndTextLayout,lpIconAndTextLayout);

		//將下載圖示加入到adView之中。
		adView.addView(downloadIcon,lpDownloadIcon);
		return adView;
	}

	/**
	 * Builds a PNG ImageView or a GifView depending on the image type. Any other type returns an
	 * empty container, which the handler still treats as a successful display.
	 */
	private View createBannerAd(BannerAdBean bannerAd){
		RelativeLayout adView=new RelativeLayout(getContext());
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(adViewLayoutParams);
		if(bannerAd.getBannerAdImageType()==BannerAdBean.IMAGE_PNG){
			ImageView banner = new ImageView(getContext());
			if(bannerAd.getImageData()!=null) {
				Bitmap bitmap=BitmapFactory.decodeByteArray(bannerAd.getImageData(), 0,bannerAd.getImageData().length);
				int densityDpi=bitmap.getDensity();
				int reDensity=(int)(densityDpi/mScale);
				bitmap.setDensity(reDensity);
				banner.setImageBitmap(bitmap);
			}
			adView.addView(banner);
		} else if(bannerAd.getBannerAdImageType()==BannerAdBean.IMAGE_GIF){
			GifView banner = new GifView(getContext(), mScale);
			if(bannerAd.getImageData()!=null) {
				banner.setGifImage(bannerAd.getImageData());
			}
			adView.addView(banner);
		}
		return adView;
	}

	/**
	 * get icon bitmap form assets file.
	 * @param fileName
	 * @return icon
	 */
	private Bitmap getImageFromAssetFile(String fileName){
		Bitmap image = null;
		try{
			// A missing resource makes decoding return null and the close call throw. The catch
			// absorbs this, and null is returned.
			InputStream is = getClass().getResourceAsStream(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}
	
	/**
	 * Will display icon or text style ads.
	 * @param view: passed by ads
	*/
	private void displayView(View view) {
		// Only one ad view is kept as a child; the previous ad is removed first.
		removeAllViews();
		addView(view);
	}

	/**
	 * Will send a message to give a value to 'mCurrentAd'.
	 * @param ad: passed by ads
	*/
	public void setAdData(final AdLayoutBean ad) {
		// Posting through handler moves view building onto the thread that created this view,
		// because the fetch callbacks may arrive on another thread.
		Message msg = new Message();
		msg.what = UPDATE_AD;
		msg.obj = ad;
		handler.sendMessage(msg);
    }
    private Handler handler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		if(msg.what == UPDATE_AD)
    		{
				// Every bean passed to setAdData must be an ExpandBannerAdBean. The cast sits
				// outside both try blocks, so another type throws here without any failure report.
				ExpandBannerAdBean ad = (ExpandBannerAdBean) msg.obj;
				// BANNER_AD_TYPE takes the image-banner path, and every other type is rendered as
				// an icon-and-text row.
				if(ad.getAdType().equals(BannerAdBean.BANNER_AD_TYPE)) {
					View adView=null;
					try{
						if(ad.getImageData()!=null){
							adView=createBannerAd(ad);
							if(adView!=null){
								displayView(adView);
								// A successful show is logged with status 1 and true. Every
								// failure path below logs 0 and false instead.
								BIInterface.adLaunch(new Date(), 1, ad.getAdId(), BIInterface.getAdType(BIInterface.SHOWTYPE_BANNER,ad.getPopupType()), 1, getActivityName());
								BIInterface.uploadAnalysisLogShow(ad.getAdId(),ad.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.BANNER,ad.getPopupType(), TruncateMode.START_ONLY_ONE), true);
								mInitAd=true;
							}
						}
						else{
							BIInterface.adLaunch(new Date(), 0, ad.getAdId(),BIInterface.getAdType(BIInterface.SHOWTYPE_BANNER,ad.getPopupType()), 1, getActivityName());
							BIInterface.uploadAnalysisLogShow(ad.getAdId(),ad.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.BANNER,ad.getPopupType(), TruncateMode.START_ONLY_ONE), false);
							Logger.getLogger().i("Banner image data is null.");
							if(mAdLayoutNewListener!=null)
								mAdLayoutNewListener.onFailedToReceiveBanner(new Exception("Banner image data is null."));
							// Returning here skips updating mCurrentAd, so clicks keep acting on
							// the previously shown ad.
							return;
						}
					} catch (Exception e) {
						Log.e("AdLayout", e.toString());
						BIInterface.adLaunch(new Date(), 0, ad.getAdId(), BIInterface.getAdType(BIInterface.SHOWTYPE_BANNER,ad.getPopupType()), 1, getActivityName());
						BIInterface.uploadAnalysisLogShow(ad.getAdId(),ad.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.BANNER,ad.getPopupType(), TruncateMode.START_ONLY_ONE), false);
						if(mAdLayoutNewListener!=null)
							mAdLayoutNewListener.onFailedToReceiveBanner(e);
						return;
					}
					// mCurrentAd changes only after the view has been built and displayed without
					// throwing.
					mCurrentAd = ad;
					synchronized (mAdapterListenerLock) {
						if(mAdLayoutNewListener != null)
							mAdLayoutNewListener.onReceiveBanner();
					}
				}else {
					View adView=null;
					try{
						// createIconTextAd always returns a view, so in practice only an exception
						// leads to the failure branch.
						adView = createIconTextAd(ad);
						if(adView!=null){
							displayView(adView);
							BIInterface.adLaunch(new Date(), 1, ad.getAdId(), BIInterface.getAdType(BIInterface.SHOWTYPE_BANNER,ad.getPopupType()), 1,getActivityName());
							BIInterface.uploadAnalysisLogShow(ad.getAdId(),ad.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.BANNER,ad.getPopupType(), TruncateMode.START_ONLY_ONE), true);
							mInitAd=true;
						}
						mCurrentAd = ad;
						synchronized (mAdapterListenerLock) {
							if(mAdLayoutNewListener != null)
								mAdLayoutNewListener.onReceiveBanner();
						}
					} catch (Exception e) {
						BIInterface.adLaunch(new Date(), 0, ad.getAdId(), BIInterface.getAdType(BIInterface.SHOWTYPE_BANNER,ad.getPopupType()), 1, getActivityName());
						BIInterface.uploadAnalysisLogShow(ad.getAdId(),ad.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.BANNER,ad.getPopupType(), TruncateMode.START_ONLY_ONE), false);
						Log.e("AdLayout", e.toString());
						if(mAdLayoutNewListener!=null)
							mAdLayoutNewListener.onFailedToReceiveBanner(e);
					}
				}
				
				
    		}
    	}
    };
    
	/**
	 * Give a value for 'mAdLayoutNewListener'.
	 * @param adNewListener
	*/
    public void setAdListener(AdLayoutNewListener adNewListener) {
    	// Taken here and when onReceiveBanner is delivered, so a listener swap cannot interleave
    	// with that delivery.
    	synchronized (mAdapterListenerLock) {
    		mAdLayoutNewListener=adNewListener;
		}
    }

	/**
	 * Will popup the web page.
	 * @param view
	*/
    @Override
	public void onClick(View view) {
    	//Ensure that click events within 1s is only available for effective
    	//and avoid repeated pop-up a user click the quick response
    	if (System.currentTimeMillis() - mLastClick < 1000&&mLastClick!=0) {
			// A click within 1000 ms of the previous one is swallowed and also restarts the
			// window. Clicks 0.5 s apart are therefore ignored until a gap of at least 1 s occurs.
			mLastClick = System.currentTimeMillis();
    	}
    	else{
    		// The listener hears about every accepted click, even when no ad is loaded yet.
    		if(mAdLayoutNewListener!=null)
    			mAdLayoutNewListener.onClickBanner();
    		
			mLastClick = System.currentTimeMillis();
			if (view == this&&mCurrentAd!=null) {
				if(mCurrentAd.getPopupType()==ExpandBannerAdBean.DIRECT_SKIP_AD_TYPE){
					try{
						// If no activity can open the link, the exception is logged and no click
						// analytics are sent, because enterPage throws before adClick runs.
						Utils.enterPage(mCurrentAd.getLink(), getContext());
						BIInterface.adClick(new Date(), mCurrentAd.getLink(), mCurrentAd.getAdId(),BIInterface.getAdType(BIInterface.SHOWTYPE_BANNER,mCurrentAd.getPopupType()),1, getActivityName());
						BIInterface.uploadAnalysisLogClick(mCurrentAd.getAdId(),mCurrentAd.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.BANNER,mCurrentAd.getPopupType(), TruncateMode.START_ONLY_ONE));
					} catch (ActivityNotFoundException e) {
						Log.e("AdLayout", e.toString());
					}
				}
				else if(mCurrentAd.getPopupType()==ExpandBannerAdBean.POP_AD_TYPE_1||mCurrentAd.getPopupType()==ExpandBannerAdBean.POP_AD_TYPE_2){
					AdDialog mAdDialog = new AdDialog(getContext(),mCurrentAd,ShowType.BANNER);
					// Dismissing the dialog calls dismissPop on this view, which clears
					// isDialogVisible and resumes any deferred rotation.
					mAdDialog.setDismissListener(this);
					mAdDialog.show();
					if(mAdLayoutNewListener!=null)
						mAdLayoutNewListener.showPop();
					isDialogVisible = true;
					BIInterface.adClick(new Date(), "", mCurrentAd.getAdId(),BIInterface.getAdType(BIInterface.SHOWTYPE_BANNER,mCurrentAd.getPopupType()), 1, getActivityName());
					BIInterface.uploadAnalysisLogClick(mCurrentAd.getAdId(),mCurrentAd.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.BANNER,mCurrentAd.getPopupType(), TruncateMode.START_ONLY_ONE));
					// Opening the dialog counts as a second-stage impression, logged with stage 2
					// and MIDDLE_TWO.
					BIInterface.adLaunch(new Date(), 1, mCurrentAd.getAdId(), BIInterface.getAdType(BIInterface.SHOWTYPE_BANNER,mCurrentAd.getPopupType()), 2, getActivityName());
					BIInterface.uploadAnalysisLogShow(mCurrentAd.getAdId(),mCurrentAd.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.BANNER,mCurrentAd.getPopupType(), TruncateMode.MIDDLE_TWO), true);
				}
				else{
					Logger.getLogger().e("this popup type is error.");
				}
			}
    	}
		
	}

    
	
    @Override
    protected void onWindowVisibilityChanged(int visibility){
    	Logger.getLogger().i("visibility: " + visibility);
        if(View.VISIBLE == visibility){
    		isVisibility = true;
    		// initData runs on each visible transition until an ad has been shown, creating a
    		// fresh manager listener each time.
    		if(!mInitAd)
    			initData();
    		if(mWaitTime){
	    		if(!isDialogVisible){
	    			cycleHandler.sendEmptyMessage(CYCLE_ID); 
	    			// mWaitTime is already true inside this branch, so this always clears it.
	    			mWaitTime=mWaitTime?false:true;
	    		}
    		}
    	}
    	else{
    		isVisibility = false;
    	}
	}
    
    private static final byte CYCLE_ID = 2;
    Handler cycleHandler = new Handler(){
    	@Override
        public void handleMessage(Message msg){
    		if(msg.what == CYCLE_ID){
    			// Drops any other pending CYCLE_ID so that only one rotation timer is active.
    			cycleHandler.removeMessages(CYCLE_ID);
    			// A refresh is deferred while the window is hidden or a dialog is open, and
    			// mWaitTime marks it for later.
    			if(isVisibility && !isDialogVisible)
    				requestBanner();
        		else
	    			mWaitTime = true;
			}
		}  		
    };
    
    private void requestBanner(){
    	String httpUrl = "http://ads.banner-server.example/ad_server/ad_getAdForBanner.action";
		JSONObject jsonParam = new JSONObject();
		
		try {
			// If building the JSON fails, the exception is only printed and the request is sent
			// with whatever fields were already added.
			jsonParam.put("sessionId", AdManager.getSessionId());
			if(mPopupType!=-1) {
				jsonParam.put("popupType", mPopupType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A new GetCloudAdUtil is used for each request, and its result comes back to this view
		// through onReceiveMenueAd or onFailedToReceiveAd.
		GetCloudAdUtil getCloudAdUtil = new GetCloudAdUtil(getContext());
		getCloudAdUtil.setInterfaceType(GetCloudAdUtil.EXPAND_BANNER_INTERFACE_TYPE);
		getCloudAdUtil.getAdLayoutCloudAd(this, httpUrl, jsonParam.toString());
    }

    @Override
	public void onFailedToReceiveAd(Exception e) {
    	Logger.getLogger().e(e);
    	// Each failure schedules a retry after 5 s, up to 3 in a row. After the third failure no
    	// timer is set here, and the counter resets only on onReceiveMenueAd.
    	if(retryTime < 3){
    		retryTime ++;
    		cycleHandler.removeMessages(CYCLE_ID);
    		cycleHandler.sendEmptyMessageDelayed(CYCLE_ID, RETRY_INTERVAL);
    	}
		if(mAdLayoutNewListener!=null)
			mAdLayoutNewListener.onFailedToReceiveBanner(e);
	}

	@Override
	public void onReceiveMenueAd(AdLayoutBean menueAd) {
		Logger.getLogger().e("obtain ad data succeed");
		// The retry counter resets on any response from this callback, even a null bean.
		retryTime = 0;
		if(menueAd != null){
			cycleHandler.removeMessages(CYCLE_ID);
			// The next rotation is due 20 s after this response, replacing any timer already
			// pending.
			cycleHandler.sendEmptyMessageDelayed(CYCLE_ID, CYCLE_TIME);
			setAdData(menueAd);
		}
		else{
			if(mAdLayoutNewListener!=null)
				mAdLayoutNewListener.onFailedToReceiveBanner(new Exception("AdBean is null."));
		}
	}

	@Override
	public void onReceiveMenueApp(ArrayList<AppBean> mAppBean) {}

	private String getActivityName(){
		// The context's class name is used as the screen name in analytics, and it is an
		// Activity's name when the view lives in an Activity.
		String activityName = getContext().getClass().getName();
		Logger.getLogger().i("activityName; " + activityName);
		return activityName;
	}
	
	@Override
	public void dismissPop() {
		isDialogVisible = false;
		if(mWaitTime){
			cycleHandler.sendEmptyMessage(CYCLE_ID);
			// mWaitTime is true inside this branch, so this always clears it after resending the
			// deferred rotation.
			mWaitTime=!mWaitTime?true:false;
		}
		if(mAdLayoutNewListener!=null)
			mAdLayoutNewListener.dismissPop();
	}

	/**
	 * This view implements AdLayoutNewListener so that AdDialog can call dismissPop on it. The
	 * remaining listener methods are intentionally empty.
	 */
	@Override
	public void showPop()
	{
	}
	@Override
	public void onReceiveBanner() {}

	@Override
	public void onClickBanner() {}

	@Override
	public void onFailedToReceiveBanner(Exception ex) {}

	@Override
	public void onReceivePushAdOrApp(AdOrAppsBean mAppBean) {}
}
