// Stand-in for the Torroza SDK's AdLayout (the SDK is an ad service, not in this repository):
// the view an ad is shown in, here a WebView showing the ad's HTML.
package com.torroza.android;

import android.content.Context;
import android.webkit.WebView;

public class AdLayout extends WebView {
	public AdLayout(Context context) {
		super(context);
	}
}
