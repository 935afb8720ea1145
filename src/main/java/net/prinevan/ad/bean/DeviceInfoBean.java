/*
 * Plain holder of the device and app description, set field by field and read back through its
 * getters, with no validation. Every value is a String, including lat and lng, so callers format
 * numbers before setting them; existMarket is the only flag.
 */
package net.prinevan.ad.bean;

/**
 * The device description that GetDeviceInfo fills and that is sent when a session is created and
 * when an install is reported.
 */
public class DeviceInfoBean {
	private String sdkKey;
	/**
	 * The only preset field and the only one without a setter, so every instance reports
	 * "android".
	 */
	private String sdkType = "android"; // osType
	private String packageName;
	private String language;
	private String version; // 广告库版本
	private String appVersion;
	private String osVersion;
	private String deviceModel;
	private String timezone;
	private String carrier;
	private String resolution;
	private String deviceId;
	/**
	 * lat and lng stay null unless a caller sets them.
	 */
	private String lat;
	private String lng;
	/**
	 * A primitive, so it reads false until set; its getter is getExistMarket, not isExistMarket.
	 */
	private boolean existMarket;

	public String getSdkKey() {
		return sdkKey;
	}

	public void setSdkKey(String sdkKey) {
		this.sdkKey = sdkKey;
	}

	public String getSdkType() {
		return sdkType;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public boolean getExistMarket() {
		return existMarket;
	}

	public void setExistMarket(boolean existMarket) {
		this.existMarket = existMarket;
	}
}
