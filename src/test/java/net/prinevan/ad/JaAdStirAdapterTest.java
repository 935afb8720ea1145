package net.prinevan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bribefen.adserver.AdServerView;
import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.adapters.AdapterBase;
import com.bribefen.adstir.rtb.RTBView;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import cn.brirovia.wormy.international.R;
import standin.AdServer;

/** The AdStir network (sdk code 1007): AdLayout shows an AdstirView, which runs spot 1 of the app. */
public class JaAdStirAdapterTest extends AdTestBase {

	private AdLayout layout;

	/** As in a new process: the network an earlier test's view chose is not shown again at once. */
	@Before
	public void noNetworkChosenYet() {
		// setActiveSDK is static, so without this reset the value outlives a test's activity.
		AdapterBase.setActiveSDK(null);
	}

	private static JSONObject spot(JSONObject data) throws Exception {
		// The spot's entry sits under apps by app id, then under spots by number.
		return data.getJSONObject("adstir").getJSONObject("apps").getJSONObject("wormy-adstir-app").getJSONObject("1");
	}

	/** AdLayout with AdStir as its only source, spot 1 weighted as given; returns its AdstirView. */
	private AdstirView showAdStir(String weights) throws Exception {
		// An empty house ad list plus AdStir at weight 100 with failJump 0 leave the layout
		// nothing else to show.
		JSONObject data = server.data().put("houseAds", new JSONArray());
		data.getJSONObject("session").put("sdks", new JSONArray("[{'sdkType':'1007','sdkWeight':'100','failJump':'0'}]"));
		spot(data).put("weights", new JSONArray(weights));
		server.useData(data.toString());
		// This uses the base's plain activity, which is already visible.
		activity.setContentView(R.layout.setting_ad);
		layout = (AdLayout) activity.findViewById(R.id.adlayout);
		// The layout adds the AdstirView first; its network view comes later.
		waitFor("the AdStir view", () -> layout.getChildAt(0) instanceof AdstirView);
		return (AdstirView) layout.getChildAt(0);
	}

	/** The network view the AdstirView shows, once it is of the given class and has its banner. */
	private static View shown(AdstirView view, Class<?> network) {
		View v = view.getChildCount() == 1 ? view.getChildAt(0) : null;
		// Null until the network view has its banner, so waits see the finished view.
		return network.isInstance(v) && ((ViewGroup) v).getChildCount() > 0 ? v : null;
	}

	/** Impressions recorded for spot 1 and the network, all days together. */
	private int impressions(String sdkId) {
		int n = 0;
		// Keys are an sdk id followed by ':' and more; the values are Integer counts.
		for (Map.Entry<String, ?> e : activity.getSharedPreferences("distResults_1", Context.MODE_PRIVATE).getAll().entrySet()) {
			// The prefix includes the colon, so "3" does not also count the entries of "30".
			n += e.getKey().startsWith(sdkId + ":") ? (Integer) e.getValue() : 0;
		}
		return n;
	}

	private boolean requested(String path) {
		for (AdServer.Report r : server.reports()) {
			// A request counts only if its query names this app and spot 1.
			if (r.path.equals(path) && r.query.contains("app_id=wormy-adstir-app") && r.query.contains("ad_spot_no=1")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void showsTheWeightedNetworkWithItsSettingsAndRecordsTheImpression() throws Exception {
		final AdstirView view = showAdStir("[{'sdk_id':'3','weight':'100','priority':'1'},{'sdk_id':'7','weight':'0','priority':'0'}]");
		// AD-Station shows only with the media and slot ids that initial/ gave
		waitFor("the AD-Station banner", () -> shown(view, com.bribefen.adsta.AdView.class) != null);
		assertTrue(requested("/initial/"));
		assertTrue(requested("/weight/"));
		// Exactly one impression, because the network was shown once.
		assertEquals(1, impressions("3"));
	}

	@Test
	public void aFailingNetworkIsMarkedStockOverAndAnotherIsChosen() throws Exception {
		JSONObject adsta = spot(server.data()).getJSONArray("networks").getJSONObject(1);
		// An empty media id makes network 3 fail, so 7 is taken: weight 0, but in stock.
		adsta.put("ADSTA_MEDIA_ID", "");
		final AdstirView view = showAdStir("[{'sdk_id':'3','weight':'100','priority':'2'},{'sdk_id':'7','weight':'0','priority':'1'}]");
		waitFor("the AdStir ad server's banner", () -> shown(view, AdServerView.class) != null);
		// A missing key reads as true, so false proves the failure was stored.
		assertFalse(activity.getSharedPreferences("distStatus_1", Context.MODE_PRIVATE).getBoolean("3", true));
		assertEquals(1, impressions("7"));
	}

	/** Network sdkId of spot 1 (at index in its networks) with the setting emptied, weighted, and 7 behind it: 7 shows. */
	private void fallsBackToTheAdServer(int index, String sdkId, String setting) throws Exception {
		// The index and the sdk id must name the same network in the default data.
		spot(server.data()).getJSONArray("networks").getJSONObject(index).put(setting, "");
		final AdstirView view = showAdStir("[{'sdk_id':'" + sdkId + "','weight':'100','priority':'2'},{'sdk_id':'7','weight':'0','priority':'1'}]");
		waitFor("the AdStir ad server's banner", () -> shown(view, AdServerView.class) != null);
		assertFalse(activity.getSharedPreferences("distStatus_1", Context.MODE_PRIVATE).getBoolean(sdkId, true));
	}

	@Test
	public void anAdMakerWithoutItsUrlIsMarkedStockOver() throws Exception {
		fallsBackToTheAdServer(2, "4", "AdUrl");
	}

	@Test
	public void anIMobileWithoutItsSpotIdIsMarkedStockOver() throws Exception {
		fallsBackToTheAdServer(6, "10", "spotId");
	}

	@Test
	public void theRtbNetworkShowsItsPage() throws Exception {
		final AdstirView view = showAdStir("[{'sdk_id':'27','weight':'100','priority':'1'}]");
		waitFor("the RTB view", () -> view.getChildAt(0) instanceof RTBView);
		RTBView rtb = (RTBView) view.getChildAt(0);
		rtb.setAdStatus("1"); // as the page does once its ad has loaded
		// Waits until the WebView has been given its html.
		waitFor("the page", () -> rtb.getChildCount() == 1 && shadowOf((WebView) rtb.getChildAt(0)).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf((WebView) rtb.getChildAt(0)).getLastLoadDataWithBaseURL().data;
		// The page's html carries the app and spot in its query.
		assertTrue(page, page.contains("ch=app&app_id=wormy-adstir-app&ad_spot_no=1&uid="));
		assertEquals(1, impressions("27"));
		// the page's script reaches its status call alone, none of the view's methods
		Object bridge = shadowOf((WebView) rtb.getChildAt(0)).getJavascriptInterface("adstir_rtb_android");
		// Every public method, inherited ones included, must be Object's or setAdStatus.
		for (Method m : bridge.getClass().getMethods()) {
			assertTrue(m.toString(), m.getDeclaringClass() == Object.class || m.getName().equals("setAdStatus"));
		}
		((ViewGroup) layout.getParent()).removeView(layout); // stops the page's reload thread
	}

	@Test
	public void withoutANetworkTheRtbNetworkWaitsItsIntervals() throws Exception {
		// RTB alone and in stock, as an earlier start stored it; then the device has no network
		activity.getSharedPreferences("distWeiths_1", Context.MODE_PRIVATE).edit().putString("27", "100").commit();
		SharedPreferences status = activity.getSharedPreferences("distStatus_1", Context.MODE_PRIVATE);
		status.edit().putBoolean("27", true).commit();
		// A null active network info reports that there is no connection.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		final AdstirView view = new AdstirView(activity, 1);
		activity.setContentView(view);
		waitFor("the RTB view", () -> view.getChildAt(0) instanceof RTBView);
		// Half a second falls within the RTB intervals, so 27 must still be in stock.
		Thread.sleep(500);
		assertTrue(status.getBoolean("27", false)); // not failed before its intervals have passed
		activity.setContentView(new View(activity)); // stops the page's reload thread
	}

	@Test
	public void adstirTerminateSendsThePendingResults() throws Exception {
		final AdstirView view = showAdStir("[{'sdk_id':'7','weight':'100','priority':'1'}]");
		waitFor("the AdStir ad server's banner", () -> shown(view, AdServerView.class) != null);
		// Destroying the layout sends the spot's unsent results to the server.
		layout.onDestroy();
		waitFor("the report", () -> server.data().optJSONObject("adstir").optJSONArray("reports").length() == 1);
		JSONObject report = server.data().getJSONObject("adstir").getJSONArray("reports").getJSONObject(0);
		assertEquals("wormy-adstir-app", report.getString("app_id"));
		assertEquals("1", report.getString("ad_spot_no"));
		// Results are sent as strings: one impression of network 7.
		assertEquals("[{\"sdk_id\":\"7\",\"impression\":\"1\"}]", report.getJSONArray("data").toString());
		// The results are cleared only after sending, and off this thread, hence the wait.
		waitFor("the sent results cleared", () -> impressions("7") == 0);
	}
}
