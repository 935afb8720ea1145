// Stand-in for the Torroza SDK's OrmmaAdLayout (the SDK is an ad service, not in this
// repository): builds the AdLayout that shows an OrmmaAd's HTML.
package com.torroza.android;

import android.app.Activity;

class OrmmaAdLayout {
	private final AdLayout m_Layout;

	OrmmaAdLayout(OrmmaAd ad, Activity context) {
		m_Layout = new AdLayout(context);
		m_Layout.loadDataWithBaseURL(null, ad.getHtml(), "text/html", "UTF-8", null);
	}

	AdLayout getLayout() {
		return m_Layout;
	}
}
