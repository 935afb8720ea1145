package net.prinevan.ad.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one ad group: an optional expanded banner ad and a list of recommended apps.
 */
public class AdOrAppsBean {
	private String adGroupId;
	private int popupType;
	private ExpandBannerAdBean mExpandBannerAdBean; // 广告
	/**
	 * The list starts out empty, not null. setRecomApps can still replace it with null, so callers
	 * should not assume a non-null value after a set.
	 */
	private List<AppBean> recomApps = new ArrayList<AppBean>(); // 应用list的，由0或N个应用构成

	/**
	 * @return the adGroupId
	 */
	public String getAdGroupId() {
		return adGroupId;
	}

	/**
	 * @param adGroupId
	 *            the adGroupId to set
	 */
	public void setAdGroupId(String adGroupId) {
		this.adGroupId = adGroupId;
	}

	/**
	 * @return the popupType
	 */
	public int getPopupType() {
		return popupType;
	}

	/**
	 * @param popupType
	 *            the popupType to set
	 */
	public void setPopupType(int popupType) {
		this.popupType = popupType;
	}

	/**
	 * @return the mExpandBannerAdBean
	 */
	public ExpandBannerAdBean getmExpandBannerAdBean() {
		return mExpandBannerAdBean;
	}

	/**
	 * @param mExpandBannerAdBean
	 *            the mExpandBannerAdBean to set
	 */
	public void setmExpandBannerAdBean(ExpandBannerAdBean mExpandBannerAdBean) {
		this.mExpandBannerAdBean = mExpandBannerAdBean;
	}

	/**
	 * @return the recomApps
	 */
	public List<AppBean> getRecomApps() {
		return recomApps;
	}

	/**
	 * @param recomApps
	 *            the recomApps to set
	 */
	public void setRecomApps(List<AppBean> recomApps) {
		this.recomApps = recomApps;
	}

}
