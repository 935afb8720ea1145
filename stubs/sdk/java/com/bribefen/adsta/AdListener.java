// Stand-in for the AD-Station SDK's listener (com.bribefen.adsta), not the real SDK.
package com.bribefen.adsta;

public interface AdListener {
	void onReceived();

	void onFailed();
}
