package net.prinevan.ad;

public interface AdLayoutListener {
	/**
	 * Called when an ad is received.
	 */
	public void onReceiveAd(int sdkType);
	
	/**
	 * Called when an ad could not be received.
	 */
	public void onFailedToReceiveAd(int sdkType);
	
	/**
	 * Called when an ad is clicked.
	 */
	public void onClickAd(int sdkType);
}
