// Stand-in for the AdStir ad server SDK's listener (com.bribefen.adserver), not the real SDK.
package com.bribefen.adserver;

public interface AdServerListener {
	void onReceived();

	void onFailed();
}
