// Stand-in for the Torroza SDK's AdNetRequest (the SDK is an ad service, not in this
// repository): one ad request to report.
package com.torroza.android.reports2;

public class AdNetRequest {
	public final int adFormat;
	public final long timestamp;
	public final String tagId;

	public AdNetRequest(int adFormat, long timestamp, String tagId) {
		this.adFormat = adFormat;
		this.timestamp = timestamp;
		this.tagId = tagId;
	}
}
