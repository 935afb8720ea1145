/*
 * Shows a cross-promotion banner without registering any load callback. getAdView builds the
 * CrossPromotion object and the banner and turns off auto refresh. Two seconds later a timer
 * reports onReceiveAd, sets isDied and cancels itself. timeOut reports failure only while isDied
 * is still false, and destroy also releases the CrossPromotion object.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.papaya.cross.promotion.BannerAdView;
import com.papaya.cross.promotion.CrossPromotion;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;
import net.prinevan.ad.manager.AdManager;

public class AppFloodAdapter extends BaseAdapter{
	private BannerAdView banner;
	private CrossPromotion crossPromotionObject;
	AppFloodAdapter(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	View getAdView(final Context con) {
		String appKey =AdManager.getPublisherId("AppFloodAppKey",con);
		String secretKey =AdManager.getPublisherId("AppFloodSecretKey",con);
		crossPromotionObject = new CrossPromotion(con, appKey, secretKey, 0);
		banner=new BannerAdView(con,12,true);
		// Width wraps the content; the height is a raw 50 pixels, not scaled by density.
		banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,50));
		crossPromotionObject.setAutoFresh(false);

		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				    if (adListener != null){
						adListener.onReceiveAd(sdkBean);
				    }
					isDied = true;
					timer.cancel();

				}
		};
		// Because the timer sets isDied after 2000 ms, any later timeOut call does nothing.
		timer.schedule(timerTask, 2000);

		return banner;
	}

	@Override
	View getCurrentView() {
		return banner;
	}

	@Override
	void timeOut() {
		if (adListener != null && !isDied) {
			adListener.onFailedToReceiveAd(sdkBean);
			destroy();
		}
	}
	@Override
	void destroy() {
		super.destroy();
		 // The object is still null when destroy runs before getAdView has built it.
		 if (crossPromotionObject != null) {
			crossPromotionObject.destroy();
		 }
	}

}
