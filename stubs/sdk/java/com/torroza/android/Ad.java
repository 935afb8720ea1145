// Stand-in for the Torroza SDK's Ad (the SDK is an ad service, not in this repository): the base
// of OrmmaAd, with only the fields and methods that OrmmaAd uses and overrides.
package com.torroza.android;

import android.app.Activity;

import com.torroza.android.reports2.AdNetRequest;
import com.torroza.android.reports2.AdService2;
import com.torroza.android.rules.AdTag;

public abstract class Ad {
	protected final TorrozaContext m_TorrozaContext;
	protected final AdService2 m_Service;
	protected final long m_Timestamp = System.currentTimeMillis();
	protected String m_MM4RMSource;
	protected AdTag m_Tag;

	protected Ad(TorrozaContext proxy, AdService2 adService) {
		m_TorrozaContext = proxy;
		m_Service = adService;
	}

	protected abstract AdNetRequest addRequestToReport(int adFormat, AdTag tag);

	public abstract int prepare(String ad);

	public abstract AdLayout getLayout(Activity context);

	abstract void setAttributes(Integer backgroundColor, Integer textColor, String alignment);

	abstract void setSize(int width, int height);

	abstract void setSwitcher(TorrozaAdSwitcher switcher);

	public abstract TorrozaAdSwitcher getSwitcher();
}
