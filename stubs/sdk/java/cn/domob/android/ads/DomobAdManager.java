/*
 * Stand-in for the Domob SDK (cn.domob.android.ads), written from this project's callers; not the
 * real SDK. DomobAdManager: keeps the publisher id that DomobAdView's requests are made with.
 */
package cn.domob.android.ads;

public class DomobAdManager {
	static String publisherId;

	public static void setPublisherId(String publisherId) {
		DomobAdManager.publisherId = publisherId;
	}

	/** The stand-in never fetches, so test and live requests are the same. */
	public static void setIsTestMode(boolean testMode) {
	}
}
