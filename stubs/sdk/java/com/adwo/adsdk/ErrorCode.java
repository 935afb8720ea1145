/*
 * Stand-in for the Adwo SDK (com.adwo.adsdk), written from this project's callers; not the real SDK.
 * ErrorCode: why AdwoAdView failed to receive an ad.
 */
package com.adwo.adsdk;

public enum ErrorCode {
	INVALID_PID
}
