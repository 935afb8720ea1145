/*
 * Stand-in for the Jumptap SDK (com.jumptap.adtag.utils), written from this project's callers; not the
 * real SDK. JtException: thrown when an ad widget cannot be built.
 */
package com.jumptap.adtag.utils;

public class JtException extends Exception {
	public JtException(String message) {
		super(message);
	}
}
