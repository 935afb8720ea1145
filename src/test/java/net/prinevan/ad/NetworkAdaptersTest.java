/*
 * Runs AdLayout through the third-party networks. Each case rewrites the session's "sdks" list in
 * a copy of the server data, so AdLayout picks one chosen network or a failover chain. It then
 * waits until the network's named banner is AdLayout's only shown child and a request report for
 * that network's code has reached the server. Reports are found by scanning the bodies sent to a
 * path for a matching "networkSDK". Banners are found by a depth-first search of the view tree for
 * a TextView with the network's name. The cases cover a plain success for every code, failover
 * with a later click report, and a network's self-refresh not counting as a second receive.
 */
package net.prinevan.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import net.prinevan.ad.manager.AdManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.brirovia.wormy.international.R;

/**
 * The third-party networks as AdLayout shows them in the app's screen, each through its adapter on
 * its SDK stand-in.
 */
public class NetworkAdaptersTest extends AdTestBase {
	private static final String REQUEST = "application_requestAdNetwork.action";

	/**
	 * CODES and NAMES are parallel arrays of 19 entries each, matched by index. For example,
	 * CODES[7] is 9 and NAMES[7] is "Smartmad", and CODES[9] is 11, which is "Mobclix". Adding a
	 * network means adding to both at the same index.
	 */
	private static final int[] CODES = { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15, 1001, 1002, 1003, 1004, 1005, 1006 };
	private static final String[] NAMES = { "AdMob", "Youmi", "Wooboo", "Adwo", "Domob", "Wiyun", "Waps", "Smartmad",
			"Millennial Media", "Mobclix", "madvertise", "InMobi", "AppFlood", "MoPub", "AdMarvel", "AMoAd", "Adlantis",
			"i-mobile", "Jumptap" };

	private AdLayout showAdLayout(String sdks) throws Exception {
		JSONObject data = new JSONObject(server.data().toString());
		data.getJSONObject("session").put("sdks", new JSONArray(sdks));
		server.useData(data.toString());
		// The data is installed before the layout is inflated, so the AdLayout made here is the
		// one that meets the new sdks list.
		activity.setContentView(R.layout.setting_ad);
		return (AdLayout) activity.findViewById(R.id.adlayout);
	}

	private JSONObject report(String path, int code) {
		for (JSONObject body : sent(path)) {
			// The report's field is compared as a string, so code 9 matches "9"; a body without
			// the field gives "" and never matches. The first match wins, and null means nothing
			// has been sent yet, which waitFor keeps polling on.
			if (body.optString("networkSDK").equals("" + code)) {
				return body;
			}
		}
		return null;
	}

	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		// The instanceof test sits in the loop condition, so a view that is not a ViewGroup skips
		// the loop; children are searched in order and the first hit is returned.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The network's banner once AdLayout shows it as its only child, else null. */
	private static TextView banner(AdLayout layout, String name) {
		// A second child, as when a new banner is added before the old one is removed, gives null.
		TextView banner = layout.getChildCount() == 1 ? find(layout.getChildAt(0), name) : null;
		// isShown also requires every ancestor to be visible and attached, so a banner that is
		// inflated but hidden still counts as absent.
		return banner != null && banner.isShown() ? banner : null;
	}

	@Test
	public void eachNetworksBannerIsReceivedShownAndReported() throws Exception {
		for (int i = 0; i < CODES.length; i++) {
			final int code = CODES[i];
			final String name = NAMES[i];
			// A single entry with weight 100 and failJump 0 leaves this network as the only
			// choice, with no fallback.
			final AdLayout layout = showAdLayout("[{'sdkType':'" + code + "','sdkWeight':'100','failJump':'0'}]");
			waitFor(name, () -> banner(layout, name) != null && report(REQUEST, code) != null);
			assertEquals(name, "1", report(REQUEST, code).getString("success"));
			// Both teardown calls run each round, so the next code starts without the last
			// network's layout or AdManager state.
			layout.onDestroy();
			AdManager.onDestroy();
		}
	}

	@Test
	public void aNetworkWithEmptyIdsFailsOverAlongFailJumpAndATapOnTheNextBannerIsReported() throws Exception {
		// Smartmad's application id, which its adapter reads from the manifest, is empty.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putString("APP_ID", "");
		// Smartmad fails because its id is empty, and its failJump of 2 names the AdMob entry's
		// sdkType. AdMob's weight of 0 leaves Smartmad as the first pick.
		final AdLayout layout = showAdLayout(
				"[{'sdkType':'9','sdkWeight':'100','failJump':'2'},{'sdkType':'2','sdkWeight':'0','failJump':'0'}]");
		waitFor("AdMob after Smartmad",
				() -> banner(layout, "AdMob") != null && report(REQUEST, 9) != null && report(REQUEST, 2) != null);
		// A failed attempt is reported with success "0" and the fallback's success with "1", each
		// under its own networkSDK code.
		assertEquals("0", report(REQUEST, 9).getString("success"));
		assertEquals("1", report(REQUEST, 2).getString("success"));

		// Without this idle, the banner has no size yet, and the tap would land at its unmeasured
		// origin.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lays the banner out
		TextView banner = banner(layout, "AdMob");
		int[] at = new int[2];
		banner.getLocationInWindow(at);
		// The tap goes to the banner's centre in window coordinates. For example, at (0, 40) with
		// a 320x50 size, it lands at (160, 65).
		float x = at[0] + banner.getWidth() / 2f;
		float y = at[1] + banner.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// An UP at the same point 100 ms after the DOWN completes a tap that the activity routes
		// to the banner.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		waitFor("the click report", () -> report("application_clickAdNetwork.action", 2) != null);
	}

	@Test
	public void theMobclixBannersOwnRefreshIsNotReportedAsAnotherAd() throws Exception {
		// This edit goes to the live server data, which showAdLayout copies next, so turning
		// rotation off applies to this layout.
		server.data().getJSONObject("session").put("flushTime", "0"); // AdLayout's own rotation is off
		final AdLayout layout = showAdLayout("[{'sdkType':'11','sdkWeight':'100','failJump':'0'}]");
		// A one-element array gives the anonymous listener a counter that it can increment.
		final int[] received = new int[1];
		layout.setAdLayoutListener(new AdLayoutListener() {
			public void onReceiveAd(int sdkType) {
				received[0]++;
			}

			public void onFailedToReceiveAd(int sdkType) {
			}

			public void onClickAd(int sdkType) {
			}
		});
		waitFor("Mobclix", () -> banner(layout, "Mobclix") != null);
		// Thirty seconds of main-looper time lets the banner refresh; onReceiveAd must still have
		// fired only once.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS); // the banner refreshes itself
		assertEquals(1, received[0]);
	}
}
