// Stand-in for the mediba ad SDK's listener (mediba.ad.sdk.android.openx), not the real SDK.
package mediba.ad.sdk.android.openx;

public interface MasAdListener {
	void onReceiveAd();

	void onFailedToReceiveAd();
}
