/*
 * Checks PushAdManager's start-of-app popups: an AdDialog of ad images, or an AppListDialog of
 * paged apps. Each case asks for a popup the way push does and waits until the latest dialog is of
 * the expected class. The listener appends the name of each callback to told, so the tests can
 * assert the order of receive, show and dismiss. Taps are checked through the next activity
 * started and through the log entries that waitForLog returns. A last case shows that a failed or
 * missing session still brings up the push while AdLayout stays empty.
 */
package net.prinevan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.prinevan.ad.bean.AppBean;
import net.prinevan.ad.manager.AdManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PushAdManagerTest extends AdTestBase {

	/**
	 * JUnit makes a new instance for each test, so told starts empty in every test.
	 */
	private final List<String> told = new ArrayList<String>();

	/**
	 * Every callback except onClickBanner is recorded; clicks are checked through started
	 * activities and logs instead.
	 */
	private final AdLayoutNewListener listener = new AdLayoutNewListener() {
		public void onReceiveBanner() {
			told.add("receive");
		}

		public void showPop() {
			told.add("show");
		}

		public void dismissPop() {
			told.add("dismiss");
		}

		public void onFailedToReceiveBanner(Exception e) {
			told.add("failed");
		}

		public void onClickBanner() {
		}
	};

	/** Asks for a push the way WormyActivity does at start, and waits for its dialog. */
	private <T extends Dialog> T push(int popupType, Class<T> dialogType) {
		ShadowDialog.reset();
		PushAdManager manager = new PushAdManager(activity);
		manager.setAdListener(listener);
		manager.getAdOrRecommendAppsForPush(popupType, PushAdManager.PUSH_TYPE_START);
		// isInstance is false for null, so the wait also covers the time before any dialog exists.
		waitFor("the push dialog", () -> dialogType.isInstance(ShadowDialog.getLatestDialog()));
		return dialogType.cast(ShadowDialog.getLatestDialog());
	}

	/** The app list's cells: views that carry their app. */
	static void cells(View v, List<View> out) {
		// A view tagged with an AppBean is collected and not searched further, so a cell nested
		// inside another cell is never counted.
		if (v.getTag() instanceof AppBean) {
			out.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				cells(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void pushedAdsShowTheirImagesAndATapOpensTheirLinks() throws Exception {
		AdDialog dialog = push(-1, AdDialog.class);
		// The order matters: the banner is received before the popup is shown.
		assertEquals(List.of("receive", "show"), told);
		ImageView top = dialog.findViewById(AdDialog.ID_AD_IMG_IMAGEVIEW_TOP);
		assertNotNull(top.getDrawable());
		// This ad uses only the top image; the bottom one is GONE.
		assertEquals(View.GONE, dialog.findViewById(AdDialog.ID_AD_IMG_IMAGEVIEW_BOTTOM).getVisibility());
		assertEquals(202, waitForLog(false, "PP1G").getInt("adId"));

		top.performClick();
		assertEquals("http://shop.example/stickers", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(AdManager.getSessionId(), waitForLog(true, "PP1G").getString("sessionId"));

		// Popup type 2 is checked through its bottom image, which opens the second link and logs
		// under "PP2G".
		AdDialog two = push(2, AdDialog.class);
		two.findViewById(AdDialog.ID_AD_IMG_IMAGEVIEW_BOTTOM).performClick();
		assertEquals("http://shop.example/collage/pro", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(203, waitForLog(true, "PP2G").getInt("adId"));
		// Clearing told leaves only the callbacks that the dismiss triggers.
		told.clear();
		two.dismiss();
		assertEquals(List.of("dismiss"), told);
	}

	@Test
	public void pushedAppListPagesAndATapOpensTheMarket() throws Exception {
		AppListDialog dialog = push(3, AppListDialog.class);
		View previous = dialog.findViewById(AppListDialog.ID_PRE_IMAGEVIEW);
		View next = dialog.findViewById(AppListDialog.ID_NEXT_IMAGEVIEW);
		List<View> apps = new ArrayList<View>();
		cells(dialog.getWindow().getDecorView(), apps);
		// With eight cells, one tap on next reaches the last page, since next then turns
		// invisible; previous is invisible on the first page.
		assertEquals(8, apps.size());
		assertEquals(View.INVISIBLE, previous.getVisibility());
		next.performClick();
		assertEquals(View.VISIBLE, previous.getVisibility());
		assertEquals(View.INVISIBLE, next.getVisibility());
		previous.performClick();
		assertEquals(View.INVISIBLE, previous.getVisibility());

		// After going back, index 1 is the second cell on the first page, whose app is checked
		// below.
		apps.get(1).performClick();
		assertEquals("market://details?id=com.example.stickerpack", shadowOf(activity).getNextStartedActivity().getDataString());
		JSONObject click = waitForLog(true, "PPLG");
		assertEquals(301, click.getInt("adId"));
		assertEquals(24, click.getInt("adGroupId"));
	}

	@Test
	public void aFailedOrSilentSessionStillShowsThePushAndLeavesAdLayoutEmpty() throws Exception {
		// There are two passes: a session that answers with resultCode -1, and a server with no
		// "session" entry at all (null).
		for (String session : new String[] {"{'version':'9','resultCode':'-1'}", null}) {
			// Each pass resets AdManager and the sent reports, so the counts below see only this
			// pass's requests.
			AdManager.onDestroy();
			server.clearReports();
			JSONObject data = server.data();
			data.remove("session");
			if (session != null) {
				data.put("session", new JSONObject(session));
			}
			server.useData(data.toString());
			AdLayout layout = showAdLayout();
			push(-1, AdDialog.class);
			waitForSent("application_createSession.action", 2);
			// Neither pass may place anything in AdLayout or ask for advertising.
			assertEquals(0, layout.getChildCount());
			assertEquals(0, sent("application_getAdvertising.action").size());
		}
	}
}
