/*
 * Icon-and-text ad record: the constructor tags it with type "1", maps iconUrl and building_url to
 * the base icon URL and href, and keeps the caption text.
 */
package net.prinevan.ad.bean;

public class IconTextAdBean extends AdLayoutBean {
	
	public static final String ICONTEXT_AD_TYPE="1";
	private String text;

	public IconTextAdBean(String id, String planId, String iconUrl,
			String text, String building_url, String packageName) {
		super.setAdType(ICONTEXT_AD_TYPE);
		super.setAdId(id);
		super.setPlanId(planId);
		super.setIconUrl(iconUrl);
		super.setHref(building_url);
		super.setPackageName(packageName);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
