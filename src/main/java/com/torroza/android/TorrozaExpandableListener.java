package com.torroza.android;

/**
 * Receive callbacks regarding expandable ad events. To be used in conjunction
 * with the main <code>TorrozaListener</code>.
 * 
 * @see TorrozaListener
 */
public interface TorrozaExpandableListener extends TorrozaListener {

	/**
	 * Called when an expandable ad is expanded.
	 */
	void onAdExpand(TorrozaBaseAdView v);

	/**
	 * Called when an expandable ad is closed.
	 */
	void onAdClose(TorrozaBaseAdView v);

	/**
	 * Called when an expandable ad is hidden.
	 */
	void onAdHide(TorrozaBaseAdView v);
}
