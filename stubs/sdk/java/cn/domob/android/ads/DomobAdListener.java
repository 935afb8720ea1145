/*
 * Stand-in for the Domob SDK (cn.domob.android.ads), written from this project's callers; not the
 * real SDK. DomobAdListener: the callbacks DomobAdView answers its request with.
 */
package cn.domob.android.ads;

public interface DomobAdListener {
	void onReceivedFreshAd(DomobAdView adView);

	void onFailedToReceiveFreshAd(DomobAdView adView);
}
