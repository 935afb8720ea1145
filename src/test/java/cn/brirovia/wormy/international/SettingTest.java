/*
 * Robolectric tests of the save-folder setting. The Setting screen's first list row opens
 * DirDialog for a result. The chosen path is sent back as the "path" extra, shown as the
 * preference summary, stored in the "wormy" preferences and used by ImageUtil.insertImage.
 * Cancelling leaves the default "/sdcard/Wormy" and stores nothing.
 */
package cn.brirovia.wormy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.Preference;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Clicks the first row whose item equals name, or fails the test with an AssertionError if no
	 * row does.
	 */
	private static void tap(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no folder " + name);
	}

	@Test
	public void chosenFolderIsStoredShownAndUsedByTheNextSave() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		// Creates the folders the dialog will browse on the shadow external storage.
		new File(root, "Pictures/Masks").mkdirs();
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		Preference savePath = setting.findPreference("save_path");
		// Before any choice, the summary shows the default folder.
		assertEquals("/sdcard/Wormy", savePath.getSummary());

		ListView prefs = (ListView) setting.findViewById(android.R.id.list);
		// Row 0 is the save-path preference; clicking it must start DirDialog for a result.
		prefs.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult request = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(DirDialog.class.getName(), request.intent.getComponent().getClassName());

		DirDialog dialog = Robolectric.buildActivity(DirDialog.class, request.intent).setup().get();
		ListView folders = (ListView) dialog.findViewById(R.id.listview);
		// Goes into Pictures, then Masks, then up with "..", then back into Masks, which checks
		// that ".." returns to the parent folder.
		tap(folders, "Pictures");
		tap(folders, "Masks");
		tap(folders, "..");
		tap(folders, "Masks");
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		String chosen = new File(root, "Pictures/Masks").getAbsolutePath();
		assertEquals(chosen, shadowOf(dialog).getResultIntent().getStringExtra("path"));

		// Delivers the dialog's result to Setting as the system would.
		shadowOf(setting).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		assertEquals(chosen, savePath.getSummary());
		assertEquals(chosen, setting.getSharedPreferences("wormy", 0).getString("save_path", null));

		// The next saved bitmap lands in the chosen folder as its only file.
		ImageUtil.insertImage(setting, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertEquals(1, new File(chosen).listFiles().length);
	}

	@Test
	public void cancelledDialogChangesNothing() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		((ListView) setting.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult request = shadowOf(setting).getNextStartedActivityForResult();
		DirDialog dialog = Robolectric.buildActivity(DirDialog.class, request.intent).setup().get();
		dialog.findViewById(R.id.btn_cancel).performClick();
		// Cancel reports RESULT_CANCELED; the extras are not checked.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());

		shadowOf(setting).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(dialog).getResultIntent());
		assertEquals("/sdcard/Wormy", setting.findPreference("save_path").getSummary());
		// No save_path key is written when the dialog is cancelled.
		assertTrue(!setting.getSharedPreferences("wormy", 0).contains("save_path"));
	}
}
