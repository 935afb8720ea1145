/*
 * Stand-in for the Jumptap SDK (com.jumptap.adtag), written from this project's callers; not the real
 * SDK. JtAdWidgetSettingsFactory: makes empty JtAdWidgetSettings.
 */
package com.jumptap.adtag;

public class JtAdWidgetSettingsFactory {
	public static JtAdWidgetSettings createWidgetSettings() {
		return new JtAdWidgetSettings();
	}
}
