/*
 * Stand-in for the AdMob SDK (com.google.ads), written from this project's callers; not the real SDK.
 * AdRequest: one banner request handed to AdView.loadAd, with the error code a failed load reports.
 */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		/**
		 * This stub has only INVALID_REQUEST; AdMob also reports NO_FILL, NETWORK_ERROR and
		 * INTERNAL_ERROR.
		 */
		INVALID_REQUEST
	}

	public AdRequest() {
	}
}
