/*
 * Stand-in for the i-mobile SDK (jp.co.imobile.android), written from this project's callers; not the
 * real SDK. AdRequestResult: the outcome of one AdView request, handed to its listener.
 */
package jp.co.imobile.android;

public class AdRequestResult {
	AdRequestResult() {
	}
}
