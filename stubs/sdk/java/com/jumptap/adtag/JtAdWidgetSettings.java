/*
 * Stand-in for the Jumptap SDK (com.jumptap.adtag), written from this project's callers; not the real
 * SDK. JtAdWidgetSettings: what a JtAdView requests its ads with.
 */
package com.jumptap.adtag;

public class JtAdWidgetSettings {
	String hostURL;
	String publisherId;
	String spotId;
	String siteId;
	String language;
	String applicationId;
	String applicationVersion;

	JtAdWidgetSettings() {
	}

	public void setHostURL(String hostURL) {
		this.hostURL = hostURL;
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}
}
