/*
 * Stand-in for the InMobi SDK (com.inmobi.androidsdk), written from this project's callers; not the
 * real SDK. IMAdRequest: the request settings IMAdView loads with, and the error code of a failed load.
 */
package com.inmobi.androidsdk;

public class IMAdRequest {
	public enum ErrorCode {
		INVALID_APP_ID
	}

	/** The stand-in never fetches, so test and live requests are the same. */
	public void setTestMode(boolean testMode) {
	}
}
