/*
 * Runs AdLayout on the settings screen's layout against AdServer and follows its sources. House
 * ads rotate on the session's refresh time and report clicks with the session id. A failing source
 * fails over at most four times in a row while the refresh timer keeps going, and a network
 * reached only by failover reports its request and clicks. An unfetchable house banner yields one
 * failure only, and a refresh missed while hidden comes when shown. The tests that need callbacks
 * share two counters fed by one listener, and each rewrites AdServer's data before the layout is
 * shown.
 */
package net.prinevan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.view.GifView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import cn.brirovia.wormy.international.R;

public class AdLayoutTest extends AdTestBase {

	/** The view the house ad (code 1) shows in the layout, once it has its content. */
	private static AdLayoutView houseAd(AdLayout layout) {
		// Null unless the layout has exactly one child that is an AdLayoutView with content, so
		// waitFor can poll it until the house ad has arrived.
		View child = layout.getChildCount() == 1 ? layout.getChildAt(0) : null;
		return child instanceof AdLayoutView && ((ViewGroup) child).getChildCount() > 0 ? (AdLayoutView) child : null;
	}

	private static View content(AdLayoutView view) {
		// Content sits two levels down: the house ad view holds a wrapper, whose first child is
		// the image, text group or GIF.
		return ((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void houseAdsShowInTurnAndAClickOpensAndPostsIt() throws Exception {
		final AdLayout layout = showAdLayout();
		waitFor("the banner", () -> houseAd(layout) != null);
		AdLayoutView banner = houseAd(layout);
		assertTrue(content(banner) instanceof ImageView);
		assertTrue(((ImageView) content(banner)).getDrawable() != null);
		String session = AdManager.getSessionId();
		assertNotEquals(AdManager.FAILED_SESSION_ID, session);
		// The session id must be a real one and equal to the one the first advertising request
		// carried.
		assertEquals(session, sent("application_getAdvertising.action").get(0).getString("sessionId"));

		banner.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://shop.example/photo-frames", opened.getDataString());
		// The click report goes out on a background thread, so it is waited for; ad 101 of plan 11
		// is the banner shown first.
		JSONObject click = waitForSent("application_clickAdvertising.action", 1).get(0);
		assertEquals(session, click.getString("sessionId"));
		assertEquals("101", click.getString("adId"));
		assertEquals("11", click.getString("planId"));

		// flushTime (20 s) later the next house ad, an icon with its text, takes the place.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		// Compared by identity to the banner, so only a newly built view counts as the next ad.
		waitFor("the icon ad", () -> houseAd(layout) != null && houseAd(layout) != banner);
		ViewGroup iconAndText = (ViewGroup) content(houseAd(layout));
		// In the icon ad, child 1 of the group is the text view.
		assertEquals("Stickers for your photos", ((TextView) iconAndText.getChildAt(1)).getText().toString());

		final AdLayoutView icon = houseAd(layout);
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		waitFor("the GIF banner", () -> houseAd(layout) != null && houseAd(layout) != icon);
		assertTrue(content(houseAd(layout)) instanceof GifView);
	}

	@Test
	public void aSessionWithoutFlushTimeShowsHouseAdsEveryTwentySeconds() throws Exception {
		JSONObject data = server.data();
		// Without flushTime the rotation still happens after 20 s of looper time.
		data.getJSONObject("session").remove("flushTime");
		server.useData(data.toString());
		final AdLayout layout = showAdLayout();
		waitFor("the banner", () -> houseAd(layout) != null);
		final AdLayoutView banner = houseAd(layout);
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		waitFor("the icon ad", () -> houseAd(layout) != null && houseAd(layout) != banner);
	}

	@Test
	public void aSessionWithNoUsableSdkShowsTheDefaultHouseAd() throws Exception {
		JSONObject data = server.data();
		// An sdk entry with a weight but no sdkType still ends in a house ad.
		data.getJSONObject("session").put("sdks", new JSONArray("[{'sdkWeight':'100'}]"));
		server.useData(data.toString());
		final AdLayout layout = showAdLayout();
		waitFor("the banner", () -> houseAd(layout) != null);
	}

	/**
	 * Counters written by the listener in failingHouseAds: failures counts failure callbacks,
	 * received keeps the sdkType of the last success, and 0 means none came.
	 */
	private final AtomicInteger failures = new AtomicInteger();
	private final AtomicInteger received = new AtomicInteger();

	/** AdLayout with its listener, on a data set whose house ads (all failing) and sdks are given. */
	private AdLayout failingHouseAds(String sdks, String houseAds) throws Exception {
		JSONObject data = server.data();
		data.getJSONObject("session").put("sdks", new JSONArray(sdks));
		server.useData(data.put("houseAds", new JSONArray(houseAds)).toString());
		final AdLayoutListener listener = new AdLayoutListener() {
			public void onReceiveAd(int sdkType) {
				received.set(sdkType);
			}

			public void onFailedToReceiveAd(int sdkType) {
				failures.incrementAndGet();
			}

			public void onClickAd(int sdkType) {
			}
		};
		return show(a -> {
			// The listener is set before show makes the activity visible, so the first load's
			// callbacks reach it.
			a.setContentView(R.layout.setting_ad);
			AdLayout layout = (AdLayout) a.findViewById(R.id.adlayout);
			layout.setAdLayoutListener(listener);
			return layout;
		});
	}

	@Test
	public void aFailingSourceFailsOverAtMostFourTimesInARow() throws Exception {
		// Source 1 fails over to itself and there are no house ads, so every attempt fails: the
		// first try plus four failovers make the five failures.
		AdLayout layout = failingHouseAds("[{'sdkType':'1','sdkWeight':'100','failJump':'1'}]", "[]");
		waitFor("five failures", () -> failures.get() == 5);
		View last = layout.getChildAt(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(last, layout.getChildAt(0)); // no fifth failover
		// One advertising request per attempt.
		assertEquals(5, sent("application_getAdvertising.action").size());

		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS); // the refresh timer goes on
		assertNotSame(last, layout.getChildAt(layout.getChildCount() - 1));
		waitForSent("application_getAdvertising.action", 6);
	}

	@Test
	public void aNetworkReachedByFailoverPostsItsRequestAndClickReports() throws Exception {
		// Network 1007 has weight 0, so only source 1's failover to it reaches it.
		AdLayout layout = failingHouseAds("[{'sdkType':'1','sdkWeight':'100','failJump':'1007'},{'sdkType':'1007','sdkWeight':'0'}]", "[]");
		waitFor("AdStir's ad", () -> received.get() == 1007);
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject request = waitForSent("application_requestAdNetwork.action", 1).get(0);
		assertEquals("1007", request.getString("networkSDK"));
		assertEquals("1", request.getString("success"));
		assertEquals(AdManager.getSessionId(), request.getString("sessionId"));

		// A tap on the network's own view passes AdLayout's intercept on its way down.
		layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A down and an up 50 ms apart at the same point make a tap.
		layout.onInterceptTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		JSONObject click = waitForSent("application_clickAdNetwork.action", 1).get(0);
		assertEquals("1007", click.getString("networkSDK"));
	}

	@Test
	public void aHouseBannerWithoutItsImageIsReportedAsAFailureOnly() throws Exception {
		failingHouseAds("[{'sdkType':'1','sdkWeight':'100','failJump':'0'}]",
				"[{'advertisingId':'104','planId':'14','advertisingType':'2','iconUrl':'http://ads.example/images/missing.png','href':'http://shop.example/none'}]");
		waitFor("the failure", () -> failures.get() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, received.get());
	}

	@Test
	public void aRefreshThatCameWhileTheLayoutWasHiddenComesOnceItIsShown() throws Exception {
		final AdLayout layout = showAdLayout();
		waitFor("the banner", () -> houseAd(layout) != null);
		layout.setVisibility(View.GONE);
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS); // the refresh is dropped while hidden
		// Still only the first request: the hidden layout sent none.
		assertEquals(1, sent("application_getAdvertising.action").size());

		layout.setVisibility(View.VISIBLE);
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		// A second request comes only once the layout is visible again.
		waitForSent("application_getAdvertising.action", 2);
	}
}
