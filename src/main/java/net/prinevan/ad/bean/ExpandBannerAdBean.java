/*
 * Extends the banner record with popup data: a name and text, first- and second-level jump links,
 * a popup type, and landscape and portrait icon URLs for each popup level, plus byte arrays for
 * those icons that are filled later through setters. The constructor sets everything except the
 * image data and the push flag, then replaces the banner ad type with the given imgType.
 */
package net.prinevan.ad.bean;

/*********************
 * banner广告, 合并了icon广告，浮层广告，推送广告
 *********************/
public class ExpandBannerAdBean extends BannerAdBean {
	/**
	 * Category codes 0 to 2; nothing in this class reads them.
	 */
	public static final int AD_BANNER = 0; // AD_BANNER：普通Inner广告
	public static final int AD_ICON = 1; // AD_ICON：图标广告
	public static final int AD_PUSH = 2; // AD_PUSH：推送广告

	/**
	 * Popup codes 0 to 3; popupType is stored as passed and is not checked against them.
	 */
	public static final int DIRECT_SKIP_AD_TYPE = 0; // 直接跳转
	public static final int POP_AD_TYPE_1 = 1; // 一级弹出
	public static final int POP_AD_TYPE_2 = 2; // 二级弹出
	public static final int POP_APP_LIST_TYPE = 3; // 应用推荐类型

	private String link; // 1级跳转地址
	private String link2; // 2级跳转地址
	private int popupType; // 弹出类型：0：直接跳转， 1：一级弹出，2：二级弹出
	private String adName; // 应用或广告的名称
	private String text; // 一级弹出窗中的描述 Icon下面的text
	private boolean isPush = false; // 是否是push广告

	private String popupIconV1Url; // 一级弹出广告的Icon图片的URL: 竖屏弹出Icon
	private String popupIconH1Url; // 一级弹出广告的Icon图片的URL: 横屏弹出Icon
	private String popupIconV2Url; // 二级弹出广告的Icon图片的URL: 竖屏弹出Icon
	private String popupIconH2Url; // 二级弹出广告的Icon图片的URL: 横屏弹出Icon
	/**
	 * These four arrays stay null until set, and the getters return the stored array itself, so
	 * changes a caller makes to it show up here.
	 */
	private byte[] imageDataV1; // 一级弹出广告的Icon图片的Data: 竖屏弹出Icon
	private byte[] imageDataH1; // 一级弹出广告的Icon图片的Data: 横屏弹出Icon
	private byte[] imageDataV2; // 二级弹出广告的Icon图片的Data: 竖屏弹出Icon
	private byte[] imageDataH2; // 二级弹出广告的Icon图片的Data: 横屏弹出Icon

	/**
	 * Icon URLs are passed in H1, V1, H2, V2 order, landscape before portrait, unlike the field
	 * order; swapping them assigns the wrong image.
	 */
	public ExpandBannerAdBean(String id, String planId, String adName,
			int popupType, String img_url, String imgType, String text,
			String link, String link2, String popupIconH1Url,
			String popupIconV1Url, String popupIconH2Url, String popupIconV2Url) {
		// Href and package name start as empty strings, because only the ad id, plan id and image
		// URL are passed to BannerAdBean.
		super(id, planId, img_url, "", "");
		this.adName = adName;
		this.link = link;
		this.link2 = link2;
		this.popupIconH1Url = popupIconH1Url;
		this.popupIconV1Url = popupIconV1Url;
		this.popupIconH2Url = popupIconH2Url;
		this.popupIconV2Url = popupIconV2Url;
		this.popupType = popupType;

		this.text = text;
		// Overwrites the type "2" that BannerAdBean set, so the stored ad type becomes imgType.
		setAdType(imgType);

	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink2() {
		return link2;
	}

	public void setLink2(String link2) {
		this.link2 = link2;
	}

	public int getPopupType() {
		return popupType;
	}

	public void setPopupType(int popupType) {
		this.popupType = popupType;
	}

	public String getPopupIconH1Url() {
		return popupIconH1Url;
	}

	public void setPopupIconH1Url(String popupIconH1Url) {
		this.popupIconH1Url = popupIconH1Url;
	}

	public String getPopupIconV1Url() {
		return popupIconV1Url;
	}

	public void setPopupIconV1Url(String popupIconV1Url) {
		this.popupIconV1Url = popupIconV1Url;
	}

	public String getPopupIconH2Url() {
		return popupIconH2Url;
	}

	public void setPopupIconH2Url(String popupIconH2Url) {
		this.popupIconH2Url = popupIconH2Url;
	}

	public byte[] getImageDataV2() {
		return imageDataV2;
	}

	public void setImageDataV2(byte[] imageDataV2) {
		this.imageDataV2 = imageDataV2;
	}

	public byte[] getImageDataH2() {
		return imageDataH2;
	}

	public void setImageDataH2(byte[] imageDataH2) {
		this.imageDataH2 = imageDataH2;
	}

	public byte[] getImageDataV1() {
		return imageDataV1;
	}

	public void setImageDataV1(byte[] imageDataV1) {
		this.imageDataV1 = imageDataV1;
	}

	public byte[] getImageDataH1() {
		return imageDataH1;
	}

	public void setImageDataH1(byte[] imageDataH1) {
		this.imageDataH1 = imageDataH1;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPopupIconV2Url() {
		return popupIconV2Url;
	}

	public void setPopupIconV2Url(String popupIconV2Url) {
		this.popupIconV2Url = popupIconV2Url;
	}

	/**
	 * Defaults to false; only setPush changes it.
	 */
	public boolean isPush() {
		return isPush;
	}

	public void setPush(boolean isPush) {
		this.isPush = isPush;
	}

}
