/*
 * Stand-in for the AdMarvel SDK (com.admarvel.android.ads), written from this project's callers; not
 * the real SDK. SDKAdNetwork: the networks AdMarvelView.initialize is given publisher ids for.
 */
package com.admarvel.android.ads;

public enum SDKAdNetwork {
	ADMOB, GREYSTRIPE, MEDIALETS, MILLENNIAL, RHYTHM
}
