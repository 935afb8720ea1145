/*
 * Robolectric tests of the start screen. They check button texts and that the banner sits below
 * the buttons. They check the Gallery/Camera dialog and the pick and capture intents it starts,
 * and how their results open EditPhotoActivity with a "uri" string extra. They also check the
 * no-storage toast, and the market and feedback-mail intents.
 */
package cn.brirovia.wormy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import java.io.File;

import net.prinevan.ad.AdLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WormyActivityTest {

	private WormyActivity start() {
		return Robolectric.buildActivity(WormyActivity.class).setup().get();
	}

	@Test
	public void mainScreenShowsItsButtonsWithTheBannerBelow() {
		WormyActivity activity = start();
		Button select = (Button) activity.findViewById(R.id.btn_get_image);
		assertEquals("Select picture", select.getText().toString());
		assertEquals("Setting", ((Button) activity.findViewById(R.id.btn_setting)).getText().toString());
		Button more = (Button) activity.findViewById(R.id.btn_more);
		assertEquals("More", more.getText().toString());
		View ad = activity.findViewById(R.id.adlayout);
		assertTrue(ad instanceof AdLayout);
		// The banner's top may not be above the More button's bottom.
		assertTrue(ad.getTop() >= more.getBottom());
	}

	@Test
	public void pickedGalleryImageOpensTheEditor() {
		WormyActivity activity = start();
		activity.findViewById(R.id.btn_get_image).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists Gallery at index 0 and Camera at index 1.
		assertEquals("Gallery", dialog.getListView().getAdapter().getItem(0).toString());
		assertEquals("Camera", dialog.getListView().getAdapter().getItem(1).toString());
		shadowOf(dialog).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the photos on shared storage, where the user's pictures are
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// Any content URI returned by the picker is passed on unchanged as the editor's "uri"
		// extra.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(picked.toString(), edit.getStringExtra("uri"));
	}

	@Test
	public void cameraCaptureOpensTheEditorOrTellsOfNoStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WormyActivity activity = start();
		activity.findViewById(R.id.btn_get_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Capture runs only with storage mounted, which was set before start.
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		// The output file is created before the camera runs, in a folder named "wormy".
		assertTrue(photo.exists());
		assertEquals("wormy", photo.getParentFile().getName());

		// The capture result carries no data, so the editor must be given the output URI chosen
		// before capture.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(output.toString(), shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));

		// With storage removed, choosing Camera shows a toast instead of starting capture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity.findViewById(R.id.btn_get_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.camera_no_sdcard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreOpensTheMarketAndFeedbackSendsMail() {
		WormyActivity activity = start();
		activity.findViewById(R.id.btn_more).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// More opens a "market" URI.
		assertEquals("market", market.getData().getScheme());

		shadowOf(activity).clickMenuItem(R.id.menu_feedback);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.feedback_info), shadowOf(dialog).getMessage().toString());
		// Confirming the feedback dialog starts a mailto intent.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// The mail body starts with model, SDK and release joined by "_", then a newline.
		assertTrue(mail.getStringExtra("body").startsWith(
				Build.MODEL + "_" + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE + "\n"));
	}
}
