package net.prinevan.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import net.prinevan.ad.util.GetCloudAdUtil;

/**
 * A TextView that shows an app's name under its icon. setUrl loads the icon in the background,
 * through Controller's image cache and then the library's image fetching, and shows it once
 * loaded.
 */
public class AsyncTextView extends TextView {

	/**
	 * Icon side in dp.
	 */
	private static final int ICON_SIZE = 48;

	private float density = 1.0f;
	private String url = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AsyncTextView(Context context) {
		super(context);
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public void setUrl(final String url) {
		this.url = url;
		// A null url only clears the remembered url; an icon already shown stays.
		if (url == null) {
			return;
		}
		Bitmap cached = Controller.getInstance().getImageCache().get(url);
		if (cached != null) {
			// A cached icon is shown at once, on the calling thread.
			showIcon(cached);
			return;
		}
		final Context context = getContext();
		new Thread() {
			public void run() {
				byte[] data = new GetCloudAdUtil(context).getCloudAdImage(url);
				if (data == null) {
					return;
				}
				// decodeByteArray returns null for bytes it can't decode, and then nothing is
				// shown.
				final Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (icon == null) {
					return;
				}
				Controller.getInstance().getImageCache().put(url, icon);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// setUrl may have been called again while this load ran. Only the latest
						// url's icon is shown, though this one stays cached.
						if (url.equals(AsyncTextView.this.url)) {
							showIcon(icon);
						}
					}
				});
			}
		}.start();
	}

	private void showIcon(Bitmap bitmap) {
		BitmapDrawable icon = new BitmapDrawable(getResources(), bitmap);
		// 48 dp at density 2.0 gives 96 px.
		int size = (int) (ICON_SIZE * density);
		icon.setBounds(0, 0, size, size);
		setCompoundDrawables(null, icon, null, null);
	}
}
