/*
 * Stand-in for the i-mobile SDK (jp.co.imobile.android), written from this project's callers; not the
 * real SDK. AdViewRequestListener: the callbacks AdView answers its request with.
 */
package jp.co.imobile.android;

public interface AdViewRequestListener {
	void onCompleted(AdRequestResult result, AdView adView);

	void onFailed(AdRequestResult result, AdView adView);
}
