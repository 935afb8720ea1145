/*
 * Drives CVRReceiver as the manifest registers it and checks which installs are posted to
 * AdServer. A click on the house banner records an install action for the advertised package in
 * AdManager. An ACTION_PACKAGE_ADDED for that package posts one installApp report with the ad,
 * plan and sdk key, then removes the action, so a second install posts nothing. An action a day
 * old is removed without a post, while a fresh one is posted.
 */
package net.prinevan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import java.util.List;

import net.prinevan.ad.bean.CVRActionBean;
import net.prinevan.ad.manager.AdManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

public class CVRReceiverTest extends AdTestBase {

	/** The system hands the install to the receiver the manifest registers. */
	private void installed(String packageName) {
		// The receiver is found among the application's registered receivers and called directly;
		// the test fails if none is a CVRReceiver.
		for (ShadowApplication.Wrapper w : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver instanceof CVRReceiver) {
				w.broadcastReceiver.onReceive(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
				return;
			}
		}
		fail("CVRReceiver is not registered");
	}

	@Test
	public void installAfterAHouseAdClickIsPostedOnceAndOldClicksAreDropped() throws Exception {
		final AdLayout layout = showAdLayout();
		waitFor("the banner", () -> layout.getChildCount() == 1 && ((ViewGroup) layout.getChildAt(0)).getChildCount() > 0);
		layout.getChildAt(0).performClick();
		assertNotNull(AdManager.getCVRAction("com.example.photoframes"));

		installed("com.example.photoframes");
		JSONObject install = waitForSent("application_installApp.action", 1).get(0);
		assertEquals("101", install.getString("adId"));
		assertEquals("11", install.getString("planId"));
		assertEquals("wormy-sdk-key-0001", install.getString("sdkKey"));
		assertNull(AdManager.getCVRAction("com.example.photoframes"));

		// A second install of it and a click older than a day post nothing; a fresh click does.
		installed("com.example.photoframes");
		// 24 × 3600 × 1000 = 86,400,000 ms, exactly one day before now.
		long dayAgo = System.currentTimeMillis() - 24 * 3600 * 1000L;
		AdManager.addCVR(new CVRActionBean("k", "7", "8", "com.example.old", dayAgo));
		installed("com.example.old");
		// The old action is removed, and the count of two below shows it was never posted.
		assertNull(AdManager.getCVRAction("com.example.old"));
		AdManager.addCVR(new CVRActionBean("k", "9", "10", "com.example.fresh", System.currentTimeMillis()));
		installed("com.example.fresh");
		List<JSONObject> installs = waitForSent("application_installApp.action", 2);
		// Two posts: the first click's and the fresh one's; the repeated install and the day-old
		// action added none.
		assertEquals(2, installs.size());
		assertEquals("9", installs.get(1).getString("adId"));
	}
}
