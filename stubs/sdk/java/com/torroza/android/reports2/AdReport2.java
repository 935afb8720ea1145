// Stand-in for the Torroza SDK's AdReport2 (the SDK is an ad service, not in this repository):
// files an ad request with its report service.
package com.torroza.android.reports2;

public class AdReport2 {
	public static void addAdNetRequest(AdService2 service, AdNetRequest request) {
		service.requests.add(request);
	}
}
