/*
 * Shows rotating ads in a WebView. While the view is attached, a background thread fills an
 * RTBConst HTML template every RTBConst.adInterval seconds and loads it on the UI thread through a
 * Handler. The page reports back by calling setAdStatus through a JavaScript bridge: status 1 adds
 * the WebView and calls onReceived, status -1 calls onFailed, and too many cycles left at status 0
 * also call onFailed. The device ANDROID_ID is AES-encrypted once at construction and passed to
 * the page.
 */
package com.bribefen.adstir.rtb;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bribefen.adstir.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * アドスターリッチメディア広告プレーヤ
 */
public class RTBView extends LinearLayout {
	private static String TAG = "RTBView";
	private String ad_space_no = null;
	private String application_symbol = null;
	private String uidAes = null;
	private RTBView rtbView;
	private WebView wv;
	private RTBListener rtbListener;
	private volatile boolean isRunning = false;
	private Context context;
	private Integer adStatus = 0;
	private Integer adStatusStayCnt = 0;
	private volatile Thread thread;
	private Handler handler;
	private String loadContent;
	private ConnectivityManager cm;

	private final static String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
	private final static String ENCRYPTION_IV = "5GUNjveGqIy7x5JW";

	/**
	 * コンストラクタ
	 * @param context 実行中コンテキスト
	 */
	public RTBView(Context context) {
		super(context);
		_init(context);
	}

	/**
	 * コンストラクタ
	 * @param context 実行中コンテキスト
	 * @param attrs RTBViewはこれを使用しない
	 */
	public RTBView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init(context);
	}

	/**
	 * アプリID・枠No情報のセット
	 * @param application_symbol String アプリID
	 * @param ad_space_no String 枠No
	 */
	public void setParams(String application_symbol, String ad_space_no) {
		// rtbView is this object, so the application symbol is set only once, by the first
		// non-null value, while the space number is replaced on every call.
		if ( this.rtbView.application_symbol == null && application_symbol != null ) {
			this.application_symbol = application_symbol;
		}
			this.ad_space_no = ad_space_no;
	}

	/**
	 * 内部初期化メソッド
	 * @param context 実行中コンテキスト
	 */
	private void _init(Context context) {
		handler = new Handler();
		this.context = context;

		cm = (ConnectivityManager)getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
		this.setBackgroundColor(Color.TRANSPARENT);
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();

		String android_id = null;
		try {
			android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		if ( android_id != null ) {

			// uidAes becomes URL-safe Base64 text, null if encryption failed, or an empty string
			// when no ANDROID_ID is available.
			try {
				uidAes = encodeAES(android_id.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			uidAes = "";
		}

		wv = new WebView(context.getApplicationContext());
		wv.setWebViewClient(new RTBViewClient(this.context));
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setPluginsEnabled(true);
		// ページのスクリプトには広告の読込結果の通知だけを公開する
		wv.addJavascriptInterface(new Object() {
			// The annotation makes this method callable from page script on API 17 and later;
			// calls arrive on a WebView thread, not the UI thread.
			@JavascriptInterface
			public void setAdStatus(String jsStatus) {
				RTBView.this.setAdStatus(jsStatus);
			}
		}, "adstir_rtb_android");
		this.rtbView = this;
	}

	private Runnable rotate = new Runnable() {
		public void run() {
			// The thread comparison makes an old thread exit at its next check once stopView
			// clears thread or startView creates a new one.
			while (isRunning && thread == Thread.currentThread()) {
				if ( isConnected() == true ) {
					loadContent = String.format(RTBConst.rtbViewString(), "app", rtbView.application_symbol, rtbView.ad_space_no, rtbView.uidAes);
					handler.post(new Runnable() {
						public void run() {
							// WebView must be used on the UI thread, so the load is posted to the
							// handler created in _init.
							wv.loadDataWithBaseURL("http://rtb.example", loadContent, "text/html", "UTF8", "");
						}
					});
				}

				// Waits adInterval seconds in one-second sleeps; once isRunning is false, the
				// remaining iterations pass without sleeping.
				for ( int i = 0; i <  RTBConst.adInterval; i++ ) {
					if ( isRunning == true ) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							// NOP;
						}
					}
				}

				if ( adStatus == 0 ) {
					adStatusStayCnt++;
				}

				// With adStatusStayMax at 3, onFailed fires after the fourth cycle still at status
				// 0, and then the count restarts; this call runs on the rotation thread.
				if ( adStatusStayCnt > RTBConst.adStatusStayMax ) {
					Log.e(TAG, "There is no answer from the server for a long time.");
					adStatusStayCnt = 0;
					if ( rtbListener != null ) {
						rtbListener.onFailed();
					}
				}
			}
		}
	};

	/**
	 * 広告配信開始
	 */
	public void startView() {
		Log.i(TAG, "adstirRTB is start.");
		this.showView();
		isRunning = true;
		if ( thread == null ) {
			thread = new Thread(rotate);
		}

		// An alive thread is not started a second time, since Thread.start would throw.
		if ( !thread.isAlive() ) {
			thread.start();
		}
	}

	/**
	 * 広告配信ストップ
	 */
	public void stopView() {
		if ( thread != null ) {
			Log.i(TAG, "adstirRTB is stop.");
			this.hideView();
			isRunning = false;
			// The thread is not interrupted; it leaves its loop at the next check.
			thread = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.startView();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.stopView();
	}


	/**
	 * 広告表示
	 */
	private void showView() {
		rtbView.setVisibility(View.VISIBLE);
		wv.setVisibility(View.VISIBLE);
	}

	/**
	 * 広告非表示
	 */
	private void hideView() {
		wv.setVisibility(View.GONE);
		rtbView.setVisibility(View.GONE);
	}

	/**
	 * イベントリスナーのセット
	 * @param listener
	 */
	public void setAdListener(RTBListener listener) {
		rtbView.rtbListener = listener;
	}

	private String encodeAES(byte[] src){

		byte[] crypted = null;
		String encrypted = null;
		try{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The key is the 32-byte SHA-256 digest of the key constant and the IV is fixed, so
			// the same ANDROID_ID always yields the same output; any failure leaves the result
			// null.
			cipher.init(Cipher.ENCRYPT_MODE, makeKey(), makeIv());
			crypted = cipher.doFinal(src);
			encrypted = Base64.encodeBytes(crypted, Base64.URL_SAFE);
		}catch(Exception e){
			e.printStackTrace();
		}
		return encrypted;
	}

	private Key makeKey() {
		 Key key = null;
		 try{
			 MessageDigest md = MessageDigest.getInstance("SHA-256");
			 byte[] b = md.digest(ENCRYPTION_KEY.getBytes("UTF-8"));
			 key = new SecretKeySpec(b,"AES");
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return key;
	}

	private AlgorithmParameterSpec makeIv() {
		 IvParameterSpec iv = null;
		 try{
			 iv = new IvParameterSpec(ENCRYPTION_IV.getBytes("UTF-8"));
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return iv;
	}

	private boolean isConnected() {

		// Returns false with no manager or no active network, but the initial true if an exception
		// occurs.
		boolean ret = true;

		try {
			if ( cm != null ) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if( ni != null ) {
					ret = ni.isConnected();
				} else {
					ret = false;
				}
			} else {
				ret = false;
			}
		} catch (Exception e) {
		}
		return ret;
	}

	public void setAdStatus(String jsStatus) {
		// Text that is not an integer makes valueOf throw NumberFormatException into the bridge
		// call.
		this.adStatus = Integer.valueOf(jsStatus);
		if ( this.adStatus == 1 ) {
			//受信成功
			handler.post(new Runnable() {
				public void run() {
					// The WebView is added on the first success only; onReceived runs on the UI
					// thread, while the -1 branch below calls onFailed on the bridge's calling
					// thread.
					if (rtbView.getChildCount() == 0) {
						rtbView.addView(wv);
					}
					if ( rtbListener != null ) {
						rtbListener.onReceived();
					}
				}
			});
		} else if ( this.adStatus == -1 && this.rtbListener != null ) {
			 this.rtbListener.onFailed();
		}
	}
}
