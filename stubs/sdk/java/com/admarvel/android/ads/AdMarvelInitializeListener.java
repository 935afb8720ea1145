/*
 * Stand-in for the AdMarvel SDK (com.admarvel.android.ads), written from this project's callers; not
 * the real SDK. AdMarvelInitializeListener: told of each network AdMarvelView.initialize sets up.
 */
package com.admarvel.android.ads;

public interface AdMarvelInitializeListener {
	void onInitialized(SDKAdNetwork sdkAdNetwork);
}
