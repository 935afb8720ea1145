// Stand-in for the Torroza SDK's AdService2 (the SDK is an ad service, not in this repository):
// keeps the ad requests filed with it and the ad that is its mm4rm source.
package com.torroza.android.reports2;

import com.torroza.android.Ad;

import java.util.ArrayList;
import java.util.List;

public class AdService2 {
	final List<AdNetRequest> requests = new ArrayList<AdNetRequest>();
	private Ad m_MM4RMSource;

	public void setMM4RMSource(Ad ad) {
		m_MM4RMSource = ad;
	}
}
