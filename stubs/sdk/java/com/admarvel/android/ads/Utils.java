/*
 * Stand-in for the AdMarvel SDK (com.admarvel.android.ads), written from this project's callers; not
 * the real SDK. Utils: holds the reason a failed request reports.
 */
package com.admarvel.android.ads;

public class Utils {
	public enum ErrorReason {
		MISSING_PARTNER_OR_SITE_ID
	}
}
