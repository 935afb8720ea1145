/*
 * Banner ad record: the constructor tags it with type "2" and maps img_url to the icon URL and
 * building_url to href.
 */
package net.prinevan.ad.bean;

public class BannerAdBean extends AdLayoutBean {

	public static final int IMAGE_UNKNOWN = 0, IMAGE_PNG = 1, IMAGE_GIF = 2;
	public static final String BANNER_AD_TYPE="2";
	public BannerAdBean(String id, String planId, String img_url,
			String building_url, String packageName) {
		super.setAdType(BANNER_AD_TYPE);
		super.setAdId(id);
		super.setPlanId(planId);
		super.setIconUrl(img_url);
		super.setHref(building_url);
		super.setPackageName(packageName);
	}

	/**
	 * A ".gif" suffix, checked without regard to case, gives IMAGE_GIF ("a.GIF" -> 2); anything
	 * else gives IMAGE_PNG, so IMAGE_UNKNOWN is never returned.
	 */
	public int getBannerAdImageType() {
		int type;
		if (getIconUrl().toLowerCase().endsWith(".gif")) {
			type = IMAGE_GIF;
		} else {// png
			type = IMAGE_PNG;
		}
		return type;
	}

}
