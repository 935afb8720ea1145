/*
 * Callbacks an adapter uses to report a click, a loaded ad or a failed load.
 */
package net.prinevan.ad;

import net.prinevan.ad.bean.SDKBean;

interface BaseAdapterListener {
    public void onClickAd(SDKBean sdkBean);
    public void onReceiveAd(SDKBean sdkBean);
    public void onFailedToReceiveAd(SDKBean sdkBean);
}
