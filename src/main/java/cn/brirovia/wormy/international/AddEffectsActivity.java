/*
 * Lets the user pick one of twelve effects for the photo whose Uri arrives in the "uri" intent
 * extra, previews it in an AddEffectsView, and saves or shares the result. Each effect click first
 * clears every button's selected state, marks the clicked one, and asks the view to change its
 * effect layer. Saving runs on a worker thread that composes the full-resolution image, inserts it
 * through ImageUtil and posts a result code to the handler, which shows the matching toast on the
 * main thread. The progress dialog is shown before the worker starts and dismissed by the worker
 * when it ends.
 */
package cn.brirovia.wormy.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import net.prinevan.ad.AdLayout;

public class AddEffectsActivity extends Activity implements
		View.OnClickListener, AddEffectsView.FinishListener {
	/**
	 * Preview and composer view; assigned in onCreate after initView and used both for effect
	 * changes and for the save thread's bitmap.
	 */
	private AddEffectsView aev;
	private CustomImageButton fuzzy, fuzzy_red, fuzzy_yellow, fuzzy_orange,
			fuzzy_pink, fuzzy_blue, bubble_red, bubble_blue, bubble_yellow,
			bubble_green, colorful, transparent;
	private Button back, save;
	private SharedPreferences pre;
	/**
	 * Result codes posted from the save thread to handler; they only need to be distinct from each
	 * other.
	 */
	private final static int SAVE_SUCCESS = 0;
	private final static int SAVE_FAILED = 1;
	private final static int NO_SDCARD = 2;

	private AdLayout adLayout;

	/**
	 * Created while the activity is built on the main thread, so its messages are handled there
	 * and toasts can be shown safely from worker results.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String str;
			switch (msg.what) {
			case SAVE_SUCCESS:
				// The application's edited flag is cleared only on a successful save; failures
				// leave it as it was.
				WormyApplication wa = (WormyApplication) getApplication();
				wa.setEdited(false);
				str = getString(R.string.save_success);
				// The save_success text is used as a format string, filled with the save path from
				// preferences or SAVE_PATH_DEF when none is stored.
				str = String.format(str,
						pre.getString(Constant.SAVE_PATH, Constant.SAVE_PATH_DEF));
				Toast.makeText(AddEffectsActivity.this, str, Toast.LENGTH_SHORT)
						.show();
				break;

			case SAVE_FAILED:
				Toast.makeText(AddEffectsActivity.this, R.string.save_failed,
						Toast.LENGTH_SHORT).show();
				break;
			case NO_SDCARD:
				Toast.makeText(AddEffectsActivity.this,
						R.string.camera_no_sdcard, Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};

	/**
	 * Built lazily by showProgress and reused for every later save; the worker thread dismisses
	 * it.
	 */
	private ProgressDialog pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.addeffects);

		String uri;
		// finish() only schedules closing, so the rest of onCreate still runs.
		if ((uri = getIntent().getStringExtra("uri")) == null) {
			finish();
		}

		// Read later by the handler to name the save location in the success toast.
		pre = getSharedPreferences(Constant.WORMY, MODE_PRIVATE);

		// Must run before bubble_red.setClicked() below, because it assigns the button fields.
		initView();

		aev = (AddEffectsView) findViewById(R.id.addeffectsview);
		aev.setPhotoUri(uri);
		// Red bubbles are the starting effect, and the matching button is marked so the selection
		// agrees with the preview.
		aev.bubbleEffects(R.drawable.bubble_large_red);
		bubble_red.setClicked();

		// Ad
		adLayout = (AdLayout) findViewById(R.id.adlayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ad
		if (adLayout != null)
			adLayout.onDestroy();
		// Recycles the view's bitmaps only here: the effect's shader and a running save still use
		// them while the screen is paused.
		aev.releaseRes();
	}

	/**
	 * Binds the twelve effect buttons and the back and save buttons, routing every click to
	 * onClick.
	 */
	private void initView() {
		fuzzy = (CustomImageButton) findViewById(R.id.btn_fuzzy);
		fuzzy_red = (CustomImageButton) findViewById(R.id.btn_fuzzy_red);
		fuzzy_yellow = (CustomImageButton) findViewById(R.id.btn_fuzzy_yellow);
		fuzzy_orange = (CustomImageButton) findViewById(R.id.btn_fuzzy_orange);
		fuzzy_pink = (CustomImageButton) findViewById(R.id.btn_fuzzy_pink);
		fuzzy_blue = (CustomImageButton) findViewById(R.id.btn_fuzzy_blue);
		bubble_red = (CustomImageButton) findViewById(R.id.btn_bubble_red);
		bubble_blue = (CustomImageButton) findViewById(R.id.btn_bubble_blue);
		bubble_yellow = (CustomImageButton) findViewById(R.id.btn_bubble_yellow);
		bubble_green = (CustomImageButton) findViewById(R.id.btn_bubble_green);
		colorful = (CustomImageButton) findViewById(R.id.btn_colorful);
		transparent = (CustomImageButton) findViewById(R.id.btn_transparent);

		fuzzy.setOnClickListener(this);
		fuzzy_red.setOnClickListener(this);
		fuzzy_yellow.setOnClickListener(this);
		fuzzy_orange.setOnClickListener(this);
		fuzzy_pink.setOnClickListener(this);
		fuzzy_blue.setOnClickListener(this);
		bubble_red.setOnClickListener(this);
		bubble_blue.setOnClickListener(this);
		bubble_yellow.setOnClickListener(this);
		bubble_green.setOnClickListener(this);
		colorful.setOnClickListener(this);
		transparent.setOnClickListener(this);

		back = (Button) findViewById(R.id.btn_back);
		save = (Button) findViewById(R.id.btn_save_share);

		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every effect branch calls restore() first so that exactly one effect button shows as
		// selected.
		if (v.getId() == R.id.btn_fuzzy) {
			restore();
			fuzzy.setClicked();
			aev.fuzzyEffects();
		} else if (v.getId() == R.id.btn_fuzzy_red) {
			restore();
			fuzzy_red.setClicked();
			aev.fuzzyColorEffects(R.color.red);
		} else if (v.getId() == R.id.btn_fuzzy_yellow) {
			restore();
			fuzzy_yellow.setClicked();
			aev.fuzzyColorEffects(R.color.yellow);
		} else if (v.getId() == R.id.btn_fuzzy_blue) {
			restore();
			fuzzy_blue.setClicked();
			aev.fuzzyColorEffects(R.color.blue);
		} else if (v.getId() == R.id.btn_fuzzy_orange) {
			restore();
			fuzzy_orange.setClicked();
			aev.fuzzyColorEffects(R.color.orange);
		} else if (v.getId() == R.id.btn_fuzzy_pink) {
			restore();
			fuzzy_pink.setClicked();
			aev.fuzzyColorEffects(R.color.pink);
		} else if (v.getId() == R.id.btn_bubble_red) {
			restore();
			bubble_red.setClicked();
			aev.bubbleEffects(R.drawable.bubble_large_red);
		} else if (v.getId() == R.id.btn_bubble_blue) {
			restore();
			bubble_blue.setClicked();
			aev.bubbleEffects(R.drawable.bubble_large_blue);
		} else if (v.getId() == R.id.btn_bubble_yellow) {
			restore();
			bubble_yellow.setClicked();
			aev.bubbleEffects(R.drawable.bubble_large_yellow);
		} else if (v.getId() == R.id.btn_bubble_green) {
			restore();
			bubble_green.setClicked();
			aev.bubbleEffects(R.drawable.bubble_large_green);
		} else if (v.getId() == R.id.btn_colorful) {
			restore();
			colorful.setClicked();
			aev.colorfulEffects();
		} else if (v.getId() == R.id.btn_transparent) {
			restore();
			transparent.setClicked();
			aev.transparentEffects();
		} else if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_save_share) {
			// The chosen list position from R.array.save_share arrives as which; position 1 also
			// shares the saved image.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.please_select)
					.setItems(R.array.save_share,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										final int which) {
									// Shown on the main thread before the worker starts; it is not
									// cancelable, so the user waits for the save to end.
									showProgress();
									// Composing and inserting a full-size bitmap is slow, so it
									// runs off the main thread.
									new Thread() {
										public void run() {
											Uri uri = ImageUtil.insertImage(
													AddEffectsActivity.this,
													aev.getSaveBitmap());

											// insertImage reports three outcomes: a real Uri, null
											// for failure, or a Uri whose text is NO_SDCARD when
											// there is no storage.
											if (uri != null
													&& !uri.toString().equals(
															ImageUtil.NO_SDCARD)) {
												// Posted rather than shown directly because this
												// code runs on the worker thread.
												handler.sendEmptyMessage(SAVE_SUCCESS);
												// The share uses the Uri returned by the insert, so
												// it only happens after a successful save.
												if (which == 1) {
													ImageUtil.shareImage(
															AddEffectsActivity.this,
															uri);
												}
											} else if (uri == null) {
												handler.sendEmptyMessage(SAVE_FAILED);
											} else if (uri != null
													&& uri.toString().equals(
															ImageUtil.NO_SDCARD)) {
												handler.sendEmptyMessage(NO_SDCARD);
											}

											// Reached on every outcome, after the result message
											// is posted.
											if (pdialog != null
													&& pdialog.isShowing())
												pdialog.dismiss();
										};
									}.start();
								}
							}).create();
			dialog.show();
		}
	}

	/**
	 * Reuses one dialog instance; only its first call sets title, message and cancelability.
	 */
	private void showProgress() {
		if (pdialog == null) {
			pdialog = new ProgressDialog(this);
			pdialog.setTitle(getResources().getString(R.string.tips));
			pdialog.setMessage(getResources().getString(R.string.tips_wait));
			pdialog.setCancelable(false);
		}
		pdialog.show();
	}

	/**
	 * Clears the selected state of all twelve effect buttons, leaving none marked until the caller
	 * sets one.
	 */
	private void restore() {
		fuzzy.restore();
		fuzzy_red.restore();
		fuzzy_blue.restore();
		fuzzy_orange.restore();
		fuzzy_pink.restore();
		fuzzy_yellow.restore();
		bubble_red.restore();
		bubble_blue.restore();
		bubble_yellow.restore();
		bubble_green.restore();
		colorful.restore();
		transparent.restore();
	}

	/**
	 * Listener callback implemented as a no-op.
	 */
	@Override
	public void calculateFinish() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics agent sees the session start and end.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
