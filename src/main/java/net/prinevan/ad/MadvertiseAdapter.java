/*
 * Adapts a Madvertise banner view to BaseAdapter with one outcome per request: the view's load and
 * error callbacks, or a 30-second timer's timeOut, report success or failure for sdkBean to
 * adListener under the adapter's lock. Each of them unregisters the callback listener, and the
 * callbacks set isDied and cancel the timer, so a later timeOut stays silent.
 */
package net.prinevan.ad;

import android.content.Context;
import android.view.View;

import de.madvertise.android.sdk.MadvertiseView;

import java.util.Timer;
import java.util.TimerTask;

import net.prinevan.ad.bean.SDKBean;

public class MadvertiseAdapter extends BaseAdapter implements MadvertiseView.MadvertiseViewCallbackListener{

	MadvertiseAdapter(SDKBean bean) {
		super(bean);
	}

	private MadvertiseView mMadView;

	@Override
	View getAdView(Context context) {
		mMadView = new MadvertiseView(context, null);
		mMadView.setMadvertiseViewCallbackListener(this);
		timer=new Timer();
		TimerTask task=new TimerTask() {			
			@Override
			public void run() {
				timeOut();

			}
		};
		timer.schedule(task, 30*1000);
		return mMadView;
	}

	@Override
	View getCurrentView() {
		return mMadView;
	}

	@Override
	synchronized void timeOut() {
		// Reports a failure only when no callback has set isDied yet.
		if(adListener!=null){
			if(!isDied){
				mMadView.setMadvertiseViewCallbackListener(null);
				adListener.onFailedToReceiveAd(sdkBean);
				destroy();
			}
		}
	}

	@Override
	public synchronized void onLoaded(boolean succeed, MadvertiseView madView) {
		try{
			mMadView.setMadvertiseViewCallbackListener(null);
			if(!timeOut){
				if(adListener!=null){
					// The single load callback carries both outcomes, and succeed false is
					// reported as a failure, just as onError does.
					if(succeed){
						adListener.onReceiveAd(sdkBean);
					}else{
						adListener.onFailedToReceiveAd(sdkBean);
					}
				}
			}
			isDied=true;
			timer.cancel();
		}catch (Exception e) {
		}
	}

	@Override
	public synchronized void onError(Exception arg0) {
		try{
			mMadView.setMadvertiseViewCallbackListener(null);
			if(!timeOut){
				if(adListener!=null){
					adListener.onFailedToReceiveAd(sdkBean);
				}
			}
			isDied=true;
			timer.cancel();
		}catch (Exception e) {
		}
	}

	@Override
	public void onAdClicked() {
	}

	@Override
	public void onApplicationPause() {
	}

	@Override
	public void onApplicationResume() {
	}

	@Override
	public void onIllegalHttpStatusCode(int arg0, String arg1) {
	}
}
