/*
 * Plain holder of one ad's fields, filled and read through its getters and setters with no checks:
 * adType tells the kinds apart, href is where a tap leads, and imageData holds the icon bytes.
 */
package net.prinevan.ad.bean;

/**
 * Base of the house ads: what every ad shown by the library carries.
 */
public class AdLayoutBean {
	private String adType; // IconTextAdBean.ICONTEXT_AD_TYPE or BannerAdBean.BANNER_AD_TYPE
	private String adId;
	private String planId;
	private String iconUrl;
	private String href; // 点击跳转地址
	private String packageName;
	/**
	 * The setter keeps the caller's array itself, so later changes to that array show here.
	 */
	private byte[] imageData; // iconUrl 下载的图片

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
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

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}
}
