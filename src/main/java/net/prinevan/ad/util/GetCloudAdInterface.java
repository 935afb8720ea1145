/*
 * Callback contract for ad fetch results, with one method for each received payload type and one
 * for failure.
 */
package net.prinevan.ad.util;

import java.util.ArrayList;

import net.prinevan.ad.bean.AdLayoutBean;
import net.prinevan.ad.bean.AdOrAppsBean;
import net.prinevan.ad.bean.AppBean;

public interface GetCloudAdInterface {
	void onReceivePushAdOrApp(AdOrAppsBean ad);

	void onReceiveMenueApp(ArrayList<AppBean> apps);

	void onReceiveMenueAd(AdLayoutBean ad);

	void onFailedToReceiveAd(Exception exception);
}
