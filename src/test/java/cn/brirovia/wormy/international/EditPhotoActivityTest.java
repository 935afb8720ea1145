/*
 * Robolectric tests of the photo editor screen, written in photo coordinates. open loads a black
 * 100x100 PNG and works out scale and offsets from the view's laid-out size. touch and gesture map
 * photo points to screen points through those values, so they must be updated whenever the fit
 * changes, as pinchAndPanMoveThePhotoInNormalMode does by hand. mask gives the bounds of the
 * view's whole mask path, drawn renders the view, and lit compares a button's image with its "on"
 * drawable. Tests cover every edit mode, undo and redo, delete by corner icon, clearing, minimum
 * size, resizing, rotation, zoom and pan, and the leave prompts.
 */
package cn.brirovia.wormy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {

	private org.robolectric.android.controller.ActivityController<EditPhotoActivity> controller;
	private EditPhotoActivity activity;
	private EditPhotoView view;
	/** the view's fit of the 100x100 photo: screen = photo * scale + offset */
	private float scale, offsetX, offsetY;

	private void open() throws Exception {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, EditPhotoActivity.class).putExtra("uri",
				EditPhotoViewTest.writePhoto(app.getCacheDir(), Color.BLACK).toString());
		controller = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup();
		activity = controller.get();
		view = (EditPhotoView) activity.findViewById(R.id.editphotoview);
		int w = view.getWidth(), h = view.getHeight();
		scale = Math.min(w / 100f, h / 100f);
		// The photo is centred, then scaled about the view's centre. For a 400x600 view, scale = 4
		// and offsetX = 150*4 + 200*(1-4) = 0, so photo x from 0 to 100 spans screen x from 0 to
		// 400.
		offsetX = ((w - 100) >> 1) * scale + w / 2f * (1 - scale);
		offsetY = ((h - 100) >> 1) * scale + h / 2f * (1 - scale);
	}

	private void touch(int action, float photoX, float photoY) {
		EditPhotoViewTest.touch(view, action, photoX * scale + offsetX, photoY * scale + offsetY);
	}

	/**
	 * Takes x,y pairs. The first pair is the down event, each later pair is a move, and the last
	 * pair is repeated as the up event. A single pair is a tap; the array needs an even length of
	 * at least two.
	 */
	private void gesture(float... photoXY) {
		touch(MotionEvent.ACTION_DOWN, photoXY[0], photoXY[1]);
		for (int i = 2; i < photoXY.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, photoXY[i], photoXY[i + 1]);
		}
		touch(MotionEvent.ACTION_UP, photoXY[photoXY.length - 2], photoXY[photoXY.length - 1]);
	}

	private RectF mask() {
		RectF r = new RectF();
		// Exact bounds of the union of all shapes, in photo coordinates, as the assertions below
		// expect.
		view.getPath().computeBounds(r, true);
		return r;
	}

	/** The view drawn as a screen shows it (which also places a selected shape's delete icon). */
	private Bitmap drawn() {
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(shown));
		return shown;
	}

	/**
	 * Same single-pixel test as in AddEffectsActivityTest: it holds only where the on and off
	 * images differ at (1, 1).
	 */
	private boolean lit(int buttonId, int onDrawable) {
		CustomImageButton b = (CustomImageButton) activity.findViewById(buttonId);
		Bitmap shown = ((BitmapDrawable) b.getDrawable()).getBitmap();
		Bitmap on = BitmapFactory.decodeResource(activity.getResources(), onDrawable);
		return shown.getPixel(1, 1) == on.getPixel(1, 1);
	}

	@Test
	public void editsTheMaskInEveryMode() throws Exception {
		open();
		activity.findViewById(R.id.btn_addCircle).performClick();
		assertTrue(lit(R.id.btn_addCircle, R.drawable.addcircle_on));
		// A tap at (50, 50) dragged to (60, 50) is expected to give a circle 30 wide; a plain tap
		// gives 20.
		gesture(50, 50, 55, 50, 60, 50);
		assertEquals(30, mask().width(), 1);

		activity.findViewById(R.id.btn_editCircle).performClick();
		assertTrue(lit(R.id.btn_editCircle, R.drawable.editcircle_on));
		assertFalse(lit(R.id.btn_addCircle, R.drawable.addcircle_on));
		// Edit mode resizes the existing circle: dragging from 55 to 70 is expected to widen it
		// from 30 to 50, and the edit button now lights instead of add.
		gesture(55, 50, 60, 50, 70, 50);
		assertEquals(50, mask().width(), 1);

		activity.findViewById(R.id.btn_moveCircle).performClick();
		// Move mode shifts the circle by the drag, (50, 50) to (60, 60), so its centre goes from
		// 50 to 60.
		gesture(50, 50, 55, 55, 60, 60);
		assertEquals(60, mask().centerX(), 1);

		activity.findViewById(R.id.btn_draw).performClick();
		assertTrue(lit(R.id.btn_draw, R.drawable.draw_on));
		// The freehand square from 5 to 20 joins the mask and pushes its left edge out to 5.
		gesture(5, 5, 20, 5, 20, 20, 5, 20);
		assertEquals(5, mask().left, 1);

		// Undo drops the drawing, so the left edge is the moved circle's again, 60 - 25 = 35. Undo
		// also restores move mode, and redo restores draw mode.
		activity.findViewById(R.id.btn_pre).performClick();
		assertEquals(35, mask().left, 1);
		assertTrue(lit(R.id.btn_moveCircle, R.drawable.move_on));
		activity.findViewById(R.id.btn_next).performClick();
		assertEquals(5, mask().left, 1);
		assertTrue(lit(R.id.btn_draw, R.drawable.draw_on));

		// select the circle, then tap its delete icon in the top-right corner of its box
		activity.findViewById(R.id.btn_editCircle).performClick();
		// The circle is centred at (60, 60) with radius 25, so its box runs from 35 to 85; a tap
		// inside selects it.
		gesture(60, 60);
		// Drawing is what places the delete icon, so it must happen before the icon is tapped.
		drawn();
		// (83, 37) lies just inside the box's top-right corner. Deleting the circle leaves only
		// the square, whose right edge is 20.
		float corner = 60 + 25 - 2;
		gesture(corner, 60 - 25 + 2);
		assertEquals(20, mask().right, 1);

		// Clear empties the mask, unlights the mode button and returns to NORMAL.
		activity.findViewById(R.id.btn_clear).performClick();
		assertTrue(view.getPath().isEmpty());
		assertFalse(lit(R.id.btn_editCircle, R.drawable.editcircle_on));
		assertEquals(Constant.NORMAL, view.getType());
	}

	@Test
	public void circleShrinksNoSmallerThanItsMinimum() throws Exception {
		open();
		activity.findViewById(R.id.btn_addCircle).performClick();
		gesture(50, 50);
		// A bare tap gives the smallest circle, 20 wide.
		assertEquals(20, mask().width(), 1);
		activity.findViewById(R.id.btn_editCircle).performClick();
		// Dragging from 59 inward to 51 tries to shrink below that minimum, and the width must
		// stay 20.
		gesture(59, 50, 55, 50, 51, 50);
		assertEquals(20, mask().width(), 1);
	}

	@Test
	public void afterDeletingAShapeTheOneBelowItIsEdited() throws Exception {
		open();
		activity.findViewById(R.id.btn_addCircle).performClick();
		// two circles, one over the other; the top one is selected and deleted
		gesture(50, 50);
		// Two equal circles are stacked at (50, 50); each has a box from 40 to 60.
		gesture(50, 50);
		activity.findViewById(R.id.btn_editCircle).performClick();
		gesture(50, 50);
		drawn();
		// (58, 42) is the top circle's delete corner. The lower circle keeps the mask 20 wide.
		gesture(58, 42);
		assertEquals(20, mask().width(), 1);
		// Dragging from 58 to 66 grows the remaining circle to 28, which shows that the shape
		// below is now the one edited.
		gesture(50, 58, 50, 62, 50, 66);
		assertEquals(28, mask().width(), 1);
	}

	@Test
	public void afterUndoTheRestoredShapeIsEdited() throws Exception {
		open();
		activity.findViewById(R.id.btn_addCircle).performClick();
		gesture(50, 50);
		activity.findViewById(R.id.btn_editCircle).performClick();
		gesture(50, 58, 50, 62, 50, 66);
		assertEquals(28, mask().width(), 1);
		// Undo returns the width to 20 and also returns to add-circle mode, so edit mode must be
		// chosen again.
		activity.findViewById(R.id.btn_pre).performClick();
		assertEquals(20, mask().width(), 1);
		// undo went back to adding circles
		activity.findViewById(R.id.btn_editCircle).performClick();
		// The same drag grows the restored circle to 28 again, so it has become the edit target.
		gesture(50, 58, 50, 62, 50, 66);
		assertEquals(28, mask().width(), 1);
	}

	@Test
	public void aSelectedShapeStillDrawsAfterTheViewIsResized() throws Exception {
		open();
		activity.findViewById(R.id.btn_addCircle).performClick();
		gesture(20, 20);
		activity.findViewById(R.id.btn_editCircle).performClick();
		gesture(20, 20);
		drawn();
		// the view gets shorter, as when the banner arrives, and its delete icon is made anew
		view.layout(0, 0, view.getWidth(), view.getHeight() - 50);
		Bitmap shown = drawn();
		// The view's centre is away from the circle at (20, 20) and must still show the photo's
		// black.
		assertEquals(Color.BLACK, shown.getPixel(view.getWidth() / 2, view.getHeight() / 2));
	}

	@Test
	public void theMaskAndItsUndoOutlastARotation() throws Exception {
		open();
		activity.findViewById(R.id.btn_addCircle).performClick();
		gesture(50, 50);
		android.content.res.Configuration turned = new android.content.res.Configuration(activity.getResources().getConfiguration());
		turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		// Recreates the activity with a landscape configuration, so the view must be looked up
		// again.
		controller.configurationChange(turned);
		view = (EditPhotoView) controller.get().findViewById(R.id.editphotoview);
		// Only the mask bounds and undo are checked here, since scale and offsets still describe
		// the old layout.
		assertEquals(20, mask().width(), 1);
		controller.get().findViewById(R.id.btn_pre).performClick();
		assertTrue(view.getPath().isEmpty());
	}

	@Test
	public void pinchAndPanMoveThePhotoInNormalMode() throws Exception {
		open();
		activity.findViewById(R.id.btn_addCircle).performClick();
		gesture(50, 50, 55, 50, 60, 50);
		// Pressing add-circle again leaves that mode and returns to NORMAL, where touches move the
		// photo.
		activity.findViewById(R.id.btn_addCircle).performClick();
		assertEquals(Constant.NORMAL, view.getType());

		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// The second finger gets pointer id 1, and its index 1 is packed into the action with a
		// shift of 8.
		props[1].id = 1;
		MotionEvent.PointerCoords[] near = {coords(100, 100), coords(120, 100)};
		// The finger gap grows from 20 to 40, a zoom of 2, about the midpoint (110, 100).
		MotionEvent.PointerCoords[] far = {coords(100, 100), coords(140, 100)};
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, near, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, props, near, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, props, far, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP | (1 << 8), 2, props, far, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, props, far, 0, 0, 1, 1, 0, 0, 0, 0));
		EditPhotoViewTest.touch(view, MotionEvent.ACTION_DOWN, 200, 300);
		EditPhotoViewTest.touch(view, MotionEvent.ACTION_MOVE, 210, 300);
		EditPhotoViewTest.touch(view, MotionEvent.ACTION_MOVE, 230, 300);
		EditPhotoViewTest.touch(view, MotionEvent.ACTION_UP, 230, 300);
		// zoomed x2 about (110, 100), then panned 20 to the right
		scale *= 2;
		// Zooming by 2 about point p maps each offset o to 2*o - p, and the pan adds 20 to x. For
		// example, offsetX = 0 becomes 0 - 110 + 20 = -90.
		offsetX = offsetX * 2 - 110 + 20;
		offsetY = offsetY * 2 - 100;
		activity.findViewById(R.id.btn_addCircle).performClick();
		// Tapping at photo (20, 20) through the updated fit must land on the zoomed and panned
		// photo's (20, 20).
		gesture(20, 20);
		// the new circle (min radius 10) sits where the zoomed and panned photo shows (20, 20)
		assertEquals(10, mask().left, 1);
		assertEquals(10, mask().top, 1);
	}

	private static MotionEvent.PointerCoords coords(float x, float y) {
		// Pressure and size 1 make each pointer a normal touch.
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = x;
		c.y = y;
		c.pressure = 1;
		c.size = 1;
		return c;
	}

	@Test
	public void homeAndBackAskBeforeLeavingAnEditedPhoto() throws Exception {
		open();
		WormyApplication wa = (WormyApplication) activity.getApplication();
		activity.findViewById(R.id.btn_addCircle).performClick();
		gesture(50, 50, 60, 50);
		// A drawn circle marks the application's state as edited.
		assertTrue(wa.isEdited());

		activity.findViewById(R.id.btn_home).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.tips_leave), shadowOf(dialog).getMessage().toString());
		// Confirming the home prompt starts WormyActivity and resets the shared state: undo list
		// empty, edited false.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(WormyActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(wa.getStateList().isEmpty());
		assertFalse(wa.isEdited());

		// A fresh edit makes the back key ask again instead of finishing at once.
		gesture(30, 30, 40, 30);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(wa.getStateList().isEmpty());
	}
}
