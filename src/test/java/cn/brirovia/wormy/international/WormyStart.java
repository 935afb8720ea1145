/*
 * Launches WormyActivity under Robolectric with AdServer running, then advances both the main
 * looper and real time before capturing the result. start keeps the steps in order: wait, draw the
 * window with any showing dialog into one bitmap, write the PNG, print the view tree, then list
 * the server's reports. describe walks the views depth first, skipping hidden subtrees and
 * printing only leaves and the text, image and ad views.
 */
package cn.brirovia.wormy.international;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import net.prinevan.ad.AdLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.AdServer;

/**
 * The start (README: mvn -q test -Dtest=WormyStart): starts the stand-in ad server and the app
 * from its launcher activity, lets it settle, saves a screenshot of the main screen to
 * target/wormy-start.png and prints what it shows. The default test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WormyStart {

	@Test
	public void start() throws Exception {
		AdServer server = AdServer.start();
		WormyActivity activity = Robolectric.buildActivity(WormyActivity.class).setup().get();
		// 80 rounds of 100 ms looper time plus a 100 ms real sleep give about 8 s of each, so
		// posted main-thread tasks run and background HTTP threads get wall-clock time to answer.
		for (int i = 0; i < 80; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			// Centres the dialog over the screen: a 300 px wide dialog on a 360 px root is drawn
			// 30 px in.
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		File out = new File("target/wormy-start.png");
		FileOutputStream stream = new FileOutputStream(out);
		shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();

		System.out.println("Main screen (" + out.getAbsolutePath() + "):");
		// Starting at the content view leaves the window decor out of the listing.
		describe(root.findViewById(android.R.id.content), "  ");
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog over it: " + dialog.getClass().getName());
			describe(dialog.getWindow().getDecorView(), "  ");
		}
		System.out.println("Reports the stand-in ad server was sent:");
		for (AdServer.Report r : server.reports()) {
			System.out.println("  " + r.host + r.path + " " + (r.body == null ? "" : r.body));
		}
	}

	/**
	 * An INVISIBLE or GONE view returns at once, so none of its children are listed either; a
	 * plain ViewGroup prints no line of its own, yet its children still indent two spaces deeper.
	 */
	private static void describe(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String what = v.getClass().getSimpleName();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			what += " \"" + ((TextView) v).getText() + "\"";
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			what += " (image)";
		} else if (v instanceof AdLayout) {
			what += " (ad banner)";
		}
		if (v instanceof TextView || v instanceof ImageView || v instanceof AdLayout
				|| !(v instanceof ViewGroup)) {
			System.out.println(indent + what + " " + v.getWidth() + "x" + v.getHeight());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				describe(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
