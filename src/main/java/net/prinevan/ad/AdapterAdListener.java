/*
 * Callbacks an ad view uses to tell its adapter of load results and clicks.
 */
package net.prinevan.ad;

interface AdapterAdListener {
	public void onReceiveAd();
	
	public void onFailedToReceiveAd(Exception e);
	
	public void onClickAd();
}
