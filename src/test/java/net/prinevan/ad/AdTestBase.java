package net.prinevan.ad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.prinevan.ad.manager.AdManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.brirovia.wormy.international.R;
import standin.AdServer;

/**
 * Base of the ad library's job tests: the stand-in ad server with its default data, a plain
 * activity of the app to host the views, and a fresh session for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {

	protected AdServer server;
	protected Activity activity;

	/**
	 * Each test starts from default data, no reports and no recorded dialogs, so nothing leaks in
	 * from the test before.
	 */
	@Before
	public void startServer() {
		server = AdServer.start();
		server.resetData();
		server.clearReports();
		ShadowDialog.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Shows the view that make builds in a new activity, set as its content before the activity
	 * becomes visible, as an app's screen does in onCreate.
	 */
	protected <V extends View> V show(Function<Activity, V> make) {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		activity = controller.get();
		V view = make.apply(activity);
		// A view taken from a layout already has a parent because make set the content itself;
		// only a loose view is set as content here.
		if (view.getParent() == null) {
			activity.setContentView(view);
		}
		// visible() attaches the window, which the views need before they get a size.
		controller.start().resume().visible();
		return view;
	}

	/** AdLayout on a screen of the app (the settings screen's layout). */
	protected AdLayout showAdLayout() {
		return show(a -> {
			a.setContentView(R.layout.setting_ad);
			return (AdLayout) a.findViewById(R.id.adlayout);
		});
	}

	@After
	public void endSession() {
		// Ends the session so that the next test opens a fresh one.
		AdManager.onDestroy();
	}

	/** Runs the main looper while the library's HTTP threads work, until done holds (at most 20 s). */
	protected static void waitFor(String what, BooleanSupplier done) {
		// 1000 rounds with a 20 ms sleep make about 20 s plus idle time. idle runs what is due
		// without moving the clock, and the sleep lets the library's threads progress.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The JSON bodies the server was sent at the path, oldest first. */
	protected List<JSONObject> sent(String path) {
		List<JSONObject> bodies = new ArrayList<JSONObject>();
		for (AdServer.Report r : server.reports()) {
			// Paths match by suffix, so callers give only the action name. Every matching body
			// must be JSON; any other body fails the test.
			if (r.path.endsWith(path)) {
				try {
					bodies.add(new JSONObject(r.body));
				} catch (Exception e) {
					throw new AssertionError(r.body, e);
				}
			}
		}
		return bodies;
	}

	/** The first analysis log (ad_saveAdLog) of a click, or of a show, for the target. */
	protected JSONObject waitForLog(final boolean click, final String target) {
		waitFor((click ? "click" : "show") + " log " + target, () -> log(click, target) != null);
		return log(click, target);
	}

	private JSONObject log(boolean click, String target) {
		for (JSONObject log : sent("ad_saveAdLog.action")) {
			// optBoolean reads a missing isClick as false, so a log without it counts as a show.
			if (log.optBoolean("isClick") == click && target.equals(log.optString("target"))) {
				return log;
			}
		}
		return null;
	}

	protected List<JSONObject> waitForSent(final String path, final int count) {
		// This waits for at least count reports, not exactly count; callers that need an exact
		// number assert on the size.
		waitFor(count + " x " + path, () -> sent(path).size() >= count);
		return sent(path);
	}
}
