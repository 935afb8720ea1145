/*
 * Robolectric tests that run the whole path from the photo editor into the effects screen. The
 * create helper writes a striped 100x100 PNG and opens EditPhotoActivity on it. It adds one circle
 * at the photo's centre, presses Create, and builds AddEffectsActivity from the intent that Create
 * started. The controller field keeps that activity's lifecycle so tests can pause, stop and
 * resume the same instance. Tests click effect buttons, save, share, or remove storage, then check
 * the rendered bitmap, button images, written files, toasts and started intents. settle waits for
 * background work by pumping the main looper until a toast shows.
 */
package cn.brirovia.wormy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddEffectsActivityTest {

	/**
	 * BUTTONS and ON are parallel arrays: ON[i] is the pressed image of BUTTONS[i], so both must
	 * keep the same order and the same length of twelve.
	 */
	private static final int[] BUTTONS = {R.id.btn_fuzzy, R.id.btn_fuzzy_red, R.id.btn_fuzzy_yellow,
			R.id.btn_fuzzy_orange, R.id.btn_fuzzy_pink, R.id.btn_fuzzy_blue, R.id.btn_bubble_red,
			R.id.btn_bubble_blue, R.id.btn_bubble_yellow, R.id.btn_bubble_green, R.id.btn_colorful,
			R.id.btn_transparent};
	private static final int[] ON = {R.drawable.fuzzy_on, R.drawable.fuzzy_red_on, R.drawable.fuzzy_yellow_on,
			R.drawable.fuzzy_orange_on, R.drawable.fuzzy_pink_on, R.drawable.fuzzy_blue_on,
			R.drawable.bubble_red_on, R.drawable.bubble_blue_on, R.drawable.bubble_yellow_on,
			R.drawable.bubble_green_on, R.drawable.colorful_on, R.drawable.transparent_on};

	/**
	 * Set by create and reused by tests that replay lifecycle steps on the activity it built.
	 */
	private ActivityController<AddEffectsActivity> controller;

	/** Masks a striped photo with a circle in EditPhotoActivity and presses Create. */
	private AddEffectsActivity create() throws Exception {
		// Storage is mounted before anything else so the save tests have somewhere to write;
		// saveWithNoStorageTellsSo removes it only after create has run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		android.content.Context app = RuntimeEnvironment.getApplication();
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				// Bands are 10 px wide, red where the band index is even and blue where it is odd.
				// For example, x=2 is in band 0 (red) and x=52 is in band 5 (blue).
				photo.setPixel(x, y, (x / 10) % 2 == 0 ? Color.rgb(200, 40, 40) : Color.rgb(40, 40, 200));
			}
		}
		File f = new File(app.getCacheDir(), "striped.png");
		java.io.FileOutputStream out = new java.io.FileOutputStream(f);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent(app, EditPhotoActivity.class).putExtra("uri", android.net.Uri.fromFile(f).toString());
		EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
		EditPhotoView view = (EditPhotoView) edit.findViewById(R.id.editphotoview);
		int w = view.getWidth(), h = view.getHeight();
		// Same fit as EditPhotoActivityTest: screen = photo * scale + offset, applied here to the
		// photo point (50, 50). With a 100x100 view, scale is 1, both offsets are 0 and cx is 50.
		float scale = Math.min(w / 100f, h / 100f);
		float cx = 50 * scale + ((w - 100) >> 1) * scale + w / 2f * (1 - scale);
		float cy = 50 * scale + ((h - 100) >> 1) * scale + h / 2f * (1 - scale);
		// Add-circle mode makes a single tap (down then up at one point) create a circle around
		// that point.
		edit.findViewById(R.id.btn_addCircle).performClick();
		EditPhotoViewTest.touch(view, android.view.MotionEvent.ACTION_DOWN, cx, cy);
		EditPhotoViewTest.touch(view, android.view.MotionEvent.ACTION_UP, cx, cy);
		edit.findViewById(R.id.btn_create).performClick();
		// Create must have started AddEffectsActivity and stored a mask path on the application
		// object. The next screen is built from that very intent.
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(AddEffectsActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(((WormyApplication) edit.getApplication()).getPath());
		controller = Robolectric.buildActivity(AddEffectsActivity.class, next).setup();
		return controller.get();
	}

	/**
	 * Compares only pixel (1, 1) of the button's current bitmap with the same pixel of its "on"
	 * drawable. The check is therefore only meaningful while the on and off images differ at that
	 * pixel.
	 */
	private static boolean lit(AddEffectsActivity a, int button, int on) {
		Bitmap shown = ((BitmapDrawable) ((CustomImageButton) a.findViewById(button)).getDrawable()).getBitmap();
		return shown.getPixel(1, 1) == BitmapFactory.decodeResource(a.getResources(), on).getPixel(1, 1);
	}

	@Test
	public void eachEffectFillsTheMaskAndLightsOnlyItsButton() throws Exception {
		AddEffectsActivity activity = create();
		AddEffectsView aev = (AddEffectsView) activity.findViewById(R.id.addeffectsview);
		// The red bubble button is lit before any click.
		assertTrue(lit(activity, R.id.btn_bubble_red, R.drawable.bubble_red_on));
		Set<Integer> fills = new HashSet<Integer>();
		for (int i = 0; i < BUTTONS.length; i++) {
			// After each click, exactly button i must be lit and every other button must be off.
			activity.findViewById(BUTTONS[i]).performClick();
			for (int j = 0; j < BUTTONS.length; j++) {
				assertEquals(i == j, lit(activity, BUTTONS[j], ON[j]));
			}
			Bitmap saved = aev.getSaveBitmap();
			// (2, 2) lies outside the circle on a red stripe, so it must keep the photo's colour;
			// (52, 50) is inside the mask, so the effect must change it.
			assertEquals(Color.rgb(200, 40, 40), saved.getPixel(2, 2));
			assertNotEquals(Color.rgb(200, 40, 40), saved.getPixel(52, 50));
			fills.add(saved.getPixel(52, 50));
		}
		// Each of the twelve effects must leave a different colour at the same masked point.
		assertEquals(BUTTONS.length, fills.size());

		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	/** The view's centre, where the photo's centre and the mask's centre show. */
	private static int shownCenter(AddEffectsView aev) {
		// Renders the whole view offscreen, as the screen would show it, rather than reading a
		// saved bitmap.
		Bitmap shown = Bitmap.createBitmap(aev.getWidth(), aev.getHeight(), Bitmap.Config.ARGB_8888);
		aev.draw(new android.graphics.Canvas(shown));
		return shown.getPixel(aev.getWidth() / 2, aev.getHeight() / 2);
	}

	@Test
	public void effectStillShowsAfterLeavingAndComingBack() throws Exception {
		AddEffectsActivity activity = create();
		AddEffectsView aev = (AddEffectsView) activity.findViewById(R.id.addeffectsview);
		// Home, then back to the screen without choosing another effect
		controller.pause().stop().restart().start().resume();
		// A pixel value of 0 is fully transparent, which is what an empty canvas holds, so any
		// drawn photo or effect gives a non-zero value.
		assertNotEquals(0, shownCenter(aev));
	}

	private static void settle() throws InterruptedException {
		// Runs at most 50 rounds of 20 ms, about one second, and stops as soon as any toast
		// exists. The real sleep gives other threads time to run, and idling the looper delivers
		// whatever they post back.
		for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void saveWritesThePngAndRecordsIt() throws Exception {
		AddEffectsActivity activity = create();
		activity.findViewById(R.id.btn_save_share).performClick();
		// Item 0 of the save dialog is plain save; saveAndShareOpensTheChooser uses item 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		File folder = new File(Environment.getExternalStorageDirectory(), "Wormy");
		// The success toast names the default folder "/sdcard/Wormy".
		assertEquals(activity.getString(R.string.save_success, "/sdcard/Wormy"), ShadowToast.getTextOfLatestToast());
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		// The file name is "Wormy_", then twelve digits, then ".png".
		assertTrue(saved[0].getName().matches("Wormy_\\d{12}\\.png"));
		// The written image keeps the photo's 100 px width, not the view's size.
		assertEquals(100, BitmapFactory.decodeStream(new java.io.FileInputStream(saved[0])).getWidth());
		// The saved picture is also inserted into the shared images collection of the media store.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
	}

	@Test
	public void saveGoesOnWhenHomeIsPressedDuringIt() throws Exception {
		AddEffectsActivity activity = create();
		activity.findViewById(R.id.btn_save_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Home while the save runs
		controller.pause().stop();
		settle();
		assertEquals(activity.getString(R.string.save_success, "/sdcard/Wormy"), ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Wormy").listFiles();
		// (52, 50) is inside the mask, over a blue stripe of the photo
		assertNotEquals(Color.rgb(40, 40, 200), BitmapFactory.decodeStream(new java.io.FileInputStream(saved[0])).getPixel(52, 50));
	}

	@Test
	public void saveAndShareOpensTheChooser() throws Exception {
		AddEffectsActivity activity = create();
		activity.findViewById(R.id.btn_save_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND intent that carries the saved image as its stream
		// extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void saveWithNoStorageTellsSo() throws Exception {
		AddEffectsActivity activity = create();
		// Storage is removed only after create, so just the save sees it missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity.findViewById(R.id.btn_save_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		assertEquals(activity.getString(R.string.camera_no_sdcard), ShadowToast.getTextOfLatestToast());
	}
}
