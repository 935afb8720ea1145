/*
 * Stand-in for the AdMob SDK (com.google.ads), written from this project's callers; not the real SDK.
 * Ad: what the AdMob listener callbacks are handed (the banner view).
 */
package com.google.ads;

public interface Ad {
}
