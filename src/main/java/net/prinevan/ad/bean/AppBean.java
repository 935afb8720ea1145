package net.prinevan.ad.bean;

/**
 * One recommended app of an app list, as HouseAdDecoder builds it.
 */
public class AppBean {
	/**
	 * id serves both getId and getAdId, so changing it changes the logged ad id as well.
	 */
	private String id;
	private String name;
	private String iconUrl;
	private String marketUrl;
	private String packageName;
	private String planId; // 应用组ID
	private String channel; // "15": 三方渠道，专用上报
	private boolean top = false; // 主推应用，占整行
	private boolean push = false; // 推送的应用

	/**
	 * Only these five values are set here. planId stays null, and top and push stay false, until
	 * their setters run.
	 */
	public AppBean(String id, String name, String iconUrl, String marketUrl, String packageName) {
		this.id = id;
		this.name = name;
		this.iconUrl = iconUrl;
		this.marketUrl = marketUrl;
		this.packageName = packageName;
	}

	public String getId() {
		return id;
	}

	/**
	 * The app's id is its ad id in the analytics log.
	 */
	public String getAdId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getMarketUrl() {
		return marketUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getChannel() {
		return channel;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public boolean isPush() {
		return push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}
}
