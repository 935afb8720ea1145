/*
 * Stand-in for the Waps SDK (com.waps), written from this project's callers; not the real SDK.
 * AppConnect: the app's one connection to the network, made by getInstance and released by finalize.
 * Nothing is connected.
 */
package com.waps;

import android.content.Context;

public class AppConnect {
	private static AppConnect instance;

	private AppConnect() {
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	/** Releases the connection; the next getInstance makes a new one. */
	@Override
	public void finalize() {
		synchronized (AppConnect.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
