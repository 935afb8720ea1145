/*
 * Mutable record of one ad click: SDK key, ad id, plan id, target package name and click time,
 * with a getter and setter for each field and no validation.
 */
package net.prinevan.ad.bean;

public class CVRActionBean {
	private String adId;
	private String sdkKey;
	private String planId;
	private long clickTime;
	private String packageName;

	/**
	 * Argument order differs from field order: sdkKey comes first, then adId, planId and
	 * packageName, with clickTime last.
	 */
	public CVRActionBean(String sdkKey, String adId, String planId,
			String packageName, long clickTime) {
		this.sdkKey = sdkKey;
		this.adId = adId;
		this.planId = planId;
		this.packageName = packageName;
		this.clickTime = clickTime;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public long getClickTime() {
		return clickTime;
	}

	public void setClickTime(long clickTime) {
		this.clickTime = clickTime;
	}

	public String getSdkKey() {
		return sdkKey;
	}

	public void setSdkKey(String sdkKey) {
		this.sdkKey = sdkKey;
	}

}
