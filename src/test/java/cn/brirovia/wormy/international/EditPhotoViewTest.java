/*
 * Shared helpers for the editor tests, plus one test of EditPhotoView on its own inside a plain
 * Activity. writePhoto fills a 100x100 PNG with one colour and returns its file URI, and touch
 * sends one single-pointer event at view coordinates. The test sizes the view to 100x100 by hand,
 * adds a circle, then steps undo and redo while counting listener calls.
 */
package cn.brirovia.wormy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditPhotoViewTest {

	static Uri writePhoto(File dir, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// The name is fixed, so each call overwrites the previous photo in that folder.
		File f = new File(dir, "photo.png");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(f);
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and event times are the same; the final 0 is the meta state.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static int centerPixel(EditPhotoView v) {
		// Renders into a 100x100 bitmap, the same size the view is laid out at below, and reads
		// its centre.
		Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shown));
		return shown.getPixel(50, 50);
	}

	@Test
	public void addsCircleAndStepsBackAndForth() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Even a plain Activity runs under the application class, which the view's shared state
		// comes from.
		assertEquals(WormyApplication.class, activity.getApplication().getClass());
		final int[] changes = {0};
		EditPhotoView view = new EditPhotoView(activity, null);
		view.setPhotoUri(writePhoto(activity.getCacheDir(), Color.BLACK).toString());
		// Counts calls of the state listener to see which undo and redo steps fire it.
		view.setStateChangeListener(() -> changes[0]++);
		// The view is never attached to a window, so it is measured and laid out by hand to give
		// it a size.
		view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 100, 100);
		assertEquals(Color.BLACK, centerPixel(view));

		view.setType(Constant.ADD_CIRCLE);
		touch(view, MotionEvent.ACTION_DOWN, 50, 50);
		touch(view, MotionEvent.ACTION_MOVE, 60, 60);
		touch(view, MotionEvent.ACTION_MOVE, 75, 75);
		// A circle centred at (50, 50) dragged out to (75, 75) is expected to be about 62 wide.
		touch(view, MotionEvent.ACTION_UP, 75, 75);
		RectF bounds = new RectF();
		view.getPath().computeBounds(bounds, true);
		assertEquals(50, bounds.centerX(), 2);
		assertEquals(50, bounds.centerY(), 2);
		assertEquals(62, bounds.width(), 2);
		int withCircle = centerPixel(view);
		assertNotEquals(Color.BLACK, withCircle);

		view.preState();
		assertEquals(Color.BLACK, centerPixel(view));
		assertEquals(true, view.getPath().isEmpty());
		// A second undo with nothing left to undo must not fire the listener, so the count stays
		// 1.
		view.preState();
		assertEquals(1, changes[0]);
		// Redo restores the circle and add-circle mode, and fires the listener a second time.
		view.nextState();
		assertEquals(withCircle, centerPixel(view));
		assertEquals(Constant.ADD_CIRCLE, view.getType());
		assertEquals(2, changes[0]);
	}
}
