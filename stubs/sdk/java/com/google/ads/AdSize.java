/*
 * Stand-in for the AdMob SDK (com.google.ads), written from this project's callers; not the real SDK.
 * AdSize: the banner size handed to AdView (read by name through reflection as well).
 */
package com.google.ads;

public final class AdSize {
	/**
	 * Only BANNER here; AdMob's AdSize defines other sizes too.
	 */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
