/*
 * Sends every link the ad page tries to open to the system's viewer for that URL, so the WebView
 * itself stays on the ad.
 */
package com.bribefen.adstir.rtb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * RTB広告ページのWebViewClient。広告のリンクはWebView内ではなくブラウザで開く。
 */
public class RTBViewClient extends WebViewClient {
	private final Context context;

	public RTBViewClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The context need not be an activity, so the viewer starts in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
