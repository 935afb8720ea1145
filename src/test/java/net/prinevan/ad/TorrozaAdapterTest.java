package net.prinevan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroza.android.TorrozaAdView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.prinevan.ad.bean.SDKBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import cn.brirovia.wormy.international.R;
import standin.TorrozaMediation;

/** The Torroza network (sdk code 14): AdLayout shows a TorrozaAdView with the mediation server's ad. */
public class TorrozaAdapterTest extends AdTestBase {
	private static final String REQUEST = "application_requestAdNetwork.action";

	private AdLayout showAdLayout(String footerAd, String sdks) throws Exception {
		JSONObject data = new JSONObject(server.data().toString());
		data.getJSONObject("torroza").put("footer", footerAd);
		data.getJSONObject("session").put("sdks", new JSONArray(sdks));
		server.useData(data.toString());
		activity.setContentView(R.layout.setting_ad);
		return (AdLayout) activity.findViewById(R.id.adlayout);
	}

	/**
	 * The first body sent for this code, or null while none has arrived.
	 */
	private JSONObject report(int code) {
		for (JSONObject body : sent(REQUEST)) {
			if (body.optString("networkSDK").equals("" + code)) {
				return body;
			}
		}
		return null;
	}

	/** The page that the Torroza banner shows, once AdLayout has it as its only child. */
	private static String page(AdLayout layout) {
		View view = layout.getChildCount() == 1 ? layout.getChildAt(0) : null;
		// Each step yields null when the shape differs, such as more than one child or a
		// non-WebView child, so a half-built banner reads as no page.
		View ad = view instanceof TorrozaAdView && ((ViewGroup) view).getChildCount() == 1 ? ((ViewGroup) view).getChildAt(0) : null;
		ShadowWebView.LoadDataWithBaseURL page = ad instanceof WebView ? shadowOf((WebView) ad).getLastLoadDataWithBaseURL() : null;
		return page == null ? null : page.data;
	}

	@Test
	public void theMediationServersAdIsShownAndReportedReceived() throws Exception {
		// The server's own footer is reinstalled unchanged, so the shown page can be compared with
		// it exactly.
		String banner = server.data().getJSONObject("torroza").getString("footer");
		final AdLayout layout = showAdLayout(banner, "[{'sdkType':'14','sdkWeight':'100','failJump':'0'}]");
		waitFor("the Torroza banner", () -> page(layout) != null && report(14) != null);
		assertEquals(banner, page(layout));
		assertEquals("1", report(14).getString("success"));
	}

	@Test
	public void anEmptyAdIsAFailureThatAdLayoutFailsOverFrom() throws Exception {
		// An empty footer counts as a failure. failJump 1 names the house-ad entry, whose sdkType
		// is 1.
		final AdLayout layout = showAdLayout("",
				"[{'sdkType':'14','sdkWeight':'100','failJump':'1'},{'sdkType':'1','sdkWeight':'0','failJump':'0'}]");
		// The house ad is present once AdLayout's only child is an AdLayoutView that has children
		// of its own.
		waitFor("the house ad after Torroza", () -> report(14) != null && layout.getChildCount() == 1
				&& layout.getChildAt(0) instanceof AdLayoutView && ((ViewGroup) layout.getChildAt(0)).getChildCount() > 0);
		assertEquals("0", report(14).getString("success"));
		// The house ad's request to getAdvertising confirms that the failover went through the
		// server.
		assertTrue(sent("application_getAdvertising.action").size() > 0);
	}

	@Test
	public void aTimeOutHidesTheAdViewAndTheScreenStillLaysOut() throws Exception {
		final CountDownLatch answer = new CountDownLatch(1);
		// The handler blocks on the latch, so the mediation request never answers and only the
		// timeout can end it.
		server.handle("mediation.torroza.example", "/ad", (h, p, q, b, d) -> { // no answer within the 30 s
			answer.await();
			return new byte[0];
		});
		try {
			// The adapter is built directly, without AdLayout, so that only its own view and
			// timeout are involved.
			final BaseAdapter adapter = BaseAdapter.createAdAdapter(new SDKBean(14, 100, false, 0));
			final LinearLayout screen = show(a -> new LinearLayout(a));
			View adView = adapter.getAdView(activity);
			screen.addView(adView);
			adapter.setBaseAdapterListener(new BaseAdapterListener() {
				public void onClickAd(SDKBean sdkBean) {
				}

				public void onReceiveAd(SDKBean sdkBean) {
				}

				public void onFailedToReceiveAd(SDKBean sdkBean) {
				}
			});
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lays the screen out
			// Running timeOut on another thread and joining it mirrors the adapter's timer; the
			// idle after it runs whatever that call posted to the main looper.
			Thread timer = new Thread(adapter::timeOut); // the adapter's timer thread at 30 s
			timer.start();
			timer.join();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// A view added after the ad must still get a height, which shows that the hidden ad
			// view does not take up the screen.
			TextView next = new TextView(activity);
			next.setText("next");
			screen.addView(next);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			assertEquals(View.GONE, adView.getVisibility());
			assertTrue(next.getHeight() > 0);
		} finally {
			// Releasing the latch frees the blocked handler thread, and reinstalling
			// TorrozaMediation gives later tests a working server.
			answer.countDown();
			server.handle("mediation.torroza.example", "/ad", new TorrozaMediation());
		}
	}
}
