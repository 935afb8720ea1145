package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.waps.AdView;

import java.lang.reflect.Method;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.util.WapsUtil;

/**
 * Shows a Waps ad inside a LinearLayout. getAdView initialises the Waps helper once by reflection,
 * creates an anonymous com.waps.AdView bound to the container whose response callbacks feed
 * onReceiveAd or onFailedToReceiveAd, then requests display and returns the container. Those
 * methods forward to adListener unless the timeout flag is set, mark the adapter died and cancel
 * the timer; timeOut reports failure only while the adapter is not died.
 */
public class WapsAdapter extends BaseAdapter {

	private LinearLayout adContainer;
	private Context context;
  
	WapsAdapter(SDKBean bean) {
		super(bean);
	}

	@Override
	View getAdView(Context context) {
		this.context = context;
		if (!WapsUtil.initWaps){
			try {
				Class[] paramClass = new Class[]{Context.class};
				// Reflection calls the static instanceWaps(Context), so the receiver passed to
				// invoke is ignored; any failure is swallowed and the ad is still requested.
				Class clazz=Class.forName("net.prinevan.ad.util.WapsUtil");
				Method method = clazz.getMethod("instanceWaps", paramClass);
				method.invoke(clazz, context);
			} catch (Exception e) {}
		}
			
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adContainer = new LinearLayout(context);
		adContainer.setLayoutParams(param);
		com.waps.AdView adView = new com.waps.AdView(context, adContainer) {

			@Override
			public void getDisplayAdResponse(View adContent) {
				super.getDisplayAdResponse(adContent);
				// super runs first, so the SDK finishes handling the response before the result is
				// reported.
				onReceiveAd(sdkBean);
			}

			@Override
			public void getDisplayAdResponseFailed(String arg0) {
				super.getDisplayAdResponseFailed(arg0);
				onFailedToReceiveAd(sdkBean);
			}

		};

		adView.DisplayAd(120);
		return adContainer;
	}

	@Override
	View getCurrentView(){
		return adContainer;
	}

	@Override
	void timeOut() {
		if (adListener != null && !isDied) {
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}

	@Override
	public void destroy() {
	
		super.destroy();
	}

	public void onFailedToReceiveAd(SDKBean sdk) {
		try {
			if (!timeOut && adListener != null) {
				adListener.onFailedToReceiveAd(sdk);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
		
	}

	public void onReceiveAd(SDKBean sdk) {
		try {
			if (!timeOut && adListener != null) {
				adListener.onReceiveAd(sdk);
			}
			isDied = true;
			timer.cancel();
		} catch (Exception e) {
		}
	}

	public void onClickAd(SDKBean sdked) {
		
	}
	
	
}
