/*
 * Base for untitled dialogs with a transparent window background that records the screen size and
 * density once, at construction, for subclasses to choose layouts from. The resolution checks
 * accept either orientation. Asset images are decoded as high-density bitmaps. dismiss forwards to
 * an optional AdLayoutNewListener.
 */
package net.prinevan.ad;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Window;

import java.io.IOException;
import java.io.InputStream;

import net.prinevan.ad.util.Logger;

abstract class BaseDialog extends Dialog {

	private DisplayMetrics dm = null;
	protected Logger logger =Logger.getLogger();

	public static final int WRAP_CONTENT = -2;

	public static final int FILL_PARENT = -1;

	private Context cxt = null;

	private int screenWidth;

	private int screenHeight;

	protected float density;

	protected int showType;

	protected Window window;

	protected AdLayoutNewListener listener;

	BaseDialog(Context context, int showType) {
		super(context, android.R.style.Theme_Dialog);

		this.cxt = context;
		dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		// Width and height are copied once; a later rotation does not update them, so
		// isVertical_Horizontal reports the orientation at construction time.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		this.showType = showType;
		density = dm.density;

		logger.i("screenWidth: " + screenWidth);
		logger.i("screenHeight: " + screenHeight);
		logger.i("density: " + density);

		window = getWindow();
		// requestFeature has to run before any content view is set, which is why it runs in the
		// constructor.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// 0x0000000 has zero alpha, so the window background is fully transparent.
		window.setBackgroundDrawable(new ColorDrawable(0x0000000));
	}

	/**
	 * 计算出当前屏幕的设备主体为portrait或者landscpe
	 * 
	 * @return true == portrait
	 */
	protected boolean isVertical_Horizontal() {
		return screenHeight > screenWidth;
	}

	/**
	 * Each resolution check needs an exact pixel match but accepts both orientations, e.g. 960
	 * wide by 540 high also returns true here.
	 */
	protected boolean is540x960() {
		return (screenWidth == 540 && screenHeight == 960)
				|| (screenWidth == 960 && screenHeight == 540);
	}

	protected boolean is320x480() {
		return (screenWidth == 320 && screenHeight == 480)
				|| (screenWidth == 480 && screenHeight == 320);
	}

	protected boolean is480x800() {
		return (screenWidth == 480 && screenHeight == 800)
				|| (screenWidth == 800 && screenHeight == 480);
	}

	protected boolean is720x1280() {
		return (screenWidth == 720 && screenHeight == 1280)
				|| (screenWidth == 1280 && screenHeight == 720);
	}

	protected boolean is480x854() {
		return (screenWidth == 480 && screenHeight == 854)
				|| (screenWidth == 854 && screenHeight == 480);
	}

	public Bitmap getAssetsImage(String fileName) {
		Bitmap bitmap = null;
		InputStream is;
		try {
			is = getContext().getResources().getAssets().open(fileName);
			bitmap = BitmapFactory.decodeStream(is);
			// DENSITY_HIGH is 240 dpi, so when drawn the bitmap is scaled by target density over
			// 240, e.g. by 160/240 = 2/3 on a 160 dpi screen.
			int reDensity = DisplayMetrics.DENSITY_HIGH;
			bitmap.setDensity(reDensity);
			is.close();
		} catch (IOException e) {
			Logger.getLogger().e(e);
		}
		return bitmap;
	}
	/**
	 * Returns the class name of the context given to the constructor, which is the activity class
	 * when the dialog was built from an activity.
	 */
	protected String getActivityName() {
		return cxt == null ? null : cxt.getClass().getName();
	}

	/**
	 * @param listener notified when the dialog is dismissed
	 */
	void setDismissListener(AdLayoutNewListener listener) {
		this.listener = listener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (listener != null) {
			listener.dismissPop();
		}
	}
}
