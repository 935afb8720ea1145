package net.prinevan.ad;

public interface AdLayoutNewListener {
	/**
	 * Called when an ad is received.
	 */
	public void onReceiveBanner();
	
	public void showPop();
	
	public void dismissPop();
	
	/**
	 * Called when a banner could not be received; e carries the cause.
	 */
	public void onFailedToReceiveBanner(Exception e);
	
	/**
	 * Called when an ad is clicked.
	 */
	public void onClickBanner();
}
