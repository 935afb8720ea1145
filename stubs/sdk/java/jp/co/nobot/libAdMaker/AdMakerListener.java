// Stand-in for the AdMaker SDK's listener (jp.co.nobot.libAdMaker), not the real SDK.
package jp.co.nobot.libAdMaker;

public interface AdMakerListener {
	void onReceiveAdMaker();

	void onFailedToReceiveAdMaker();
}
