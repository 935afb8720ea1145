/*
 * Stand-in for the Smartmad SDK (com.madhouse.android.ads), written from this project's callers; not
 * the real SDK. AdListener: AdView reports its request through onAdEvent, 1 for a received ad and 2
 * for a failure.
 */
package com.madhouse.android.ads;

public interface AdListener {
	void onAdEvent(AdView adView, int eventType);

	void onAdFullScreenStatus(boolean show);
}
