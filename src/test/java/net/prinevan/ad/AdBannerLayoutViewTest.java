/*
 * Builds an AdBannerLayoutView through show with a given popup type, waits for its single child,
 * then checks what AdServer was sent and what a tap starts. Type 0 opens the ad's link at once and
 * logs a click with target "BG". Type 2 opens an AdDialog whose top image opens a second link. A
 * banner whose image cannot be fetched reports only a failure, and a tap on it starts nothing.
 */
package net.prinevan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.prinevan.ad.view.GifView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdBannerLayoutViewTest extends AdTestBase {

	/**
	 * The popup type is set before show makes the activity visible, so the first fetch already
	 * carries it; one child means the banner content is attached.
	 */
	private AdBannerLayoutView show(int popupType) {
		final AdBannerLayoutView view = show(a -> {
			AdBannerLayoutView v = new AdBannerLayoutView(a);
			v.setPopupType(popupType);
			return v;
		});
		waitFor("the banner", () -> view.getChildCount() == 1);
		return view;
	}

	@Test
	public void bannerShowsItsAdAndATapOpensItsLinkOrItsDialog() throws Exception {
		AdBannerLayoutView direct = show(0);
		assertTrue(((ViewGroup) direct.getChildAt(0)).getChildAt(0) instanceof GifView);
		assertEquals(1, sent("ad_getAdForBanner.action").size());
		assertEquals(0, sent("ad_getAdForBanner.action").get(0).getInt("popupType"));
		direct.performClick();
		assertEquals("http://shop.example/photo-frames", shadowOf(activity).getNextStartedActivity().getDataString());
		// The click log is posted on a background thread, so it is waited for rather than read at
		// once.
		assertEquals(201, waitForLog(true, "BG").getInt("adId"));

		AdBannerLayoutView popup = show(2);
		popup.performClick();
		AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(AdDialog.ID_AD_IMG_IMAGEVIEW_BOTTOM).getVisibility());
		dialog.findViewById(AdDialog.ID_AD_IMG_IMAGEVIEW_TOP).performClick();
		assertEquals("http://shop.example/collage", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aBannerWithoutItsImageIsReportedAsAFailureOnlyAndATapOpensNothing() throws Exception {
		// Points the first ad's image at a path AdServer cannot serve, so the banner's image load
		// fails.
		server.data().getJSONArray("ads").getJSONObject(0).put("iconUrl", "http://ads.example/images/missing.gif");
		final List<String> told = new ArrayList<String>();
		final AdBannerLayoutView view = show(a -> {
			AdBannerLayoutView v = new AdBannerLayoutView(a);
			v.setPopupType(0);
			v.setAdListener(new AdLayoutNewListener() {
				public void onReceiveBanner() {
					told.add("receive");
				}

				public void onFailedToReceiveBanner(Exception e) {
					told.add("failed");
				}

				public void onClickBanner() {
				}

				public void showPop() {
				}

				public void dismissPop() {
				}
			});
			return v;
		});
		waitFor("the failure", () -> !told.isEmpty());
		// One more idle after the first callback lets any later "receive" land before the list is
		// compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("failed"), told);
		view.performClick();
		// Null means the tap started no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
