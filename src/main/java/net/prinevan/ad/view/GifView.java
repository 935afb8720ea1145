package net.prinevan.ad.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import net.prinevan.ad.bean.GifFrameBean;

/**
 * An ImageView that plays a GIF: setGifImage decodes the bytes on a background thread, then the
 * frames are shown in turn, each for its own delay, over and over.
 */
public class GifView extends ImageView implements GifAction {

	/**
	 * Shown time of a frame whose GIF gives no delay.
	 */
	private static final int DEFAULT_DELAY = 100;

	private float mScale = 1.0f;
	private GifDecoder mDecoder = null;
	private GifFrameBean mFrames = null;
	private GifFrameBean mCurrentFrame = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			// After the last frame, playing starts again with the first.
			GifFrameBean next = mCurrentFrame.nextFrame != null ? mCurrentFrame.nextFrame : mFrames;
			showFrame(next);
		}
	};

	public GifView(Context context) {
		super(context);
	}

	/**
	 * @param scale the frames are drawn this many times their pixel size, as the library's other
	 *            ad images are
	 */
	public GifView(Context context, float scale) {
		super(context);
		mScale = scale;
	}

	public void setGifImage(byte[] gif) {
		// The old decoder keeps running. Its result is dropped by the identity check in parseOk.
		mHandler.removeCallbacks(mNextFrame);
		mFrames = null;
		mCurrentFrame = null;
		mDecoder = new GifDecoder(gif, this);
		new Thread(mDecoder).start();
	}

	/**
	 * Called on the decoding thread; once all frames are decoded, playing starts on the UI thread.
	 */
	@Override
	public void parseOk(boolean parseStatus, int frameIndex) {
		// Per-frame calls are ignored. On failure nothing plays and the old frames stay cleared.
		if (!parseStatus || frameIndex != -1) {
			return;
		}
		final GifDecoder decoder = mDecoder;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (decoder != mDecoder) { // another GIF was set meanwhile
					return;
				}
				for (GifFrameBean f = decoder.getFrames(); f != null; f = f.nextFrame) {
					// A lower bitmap density draws it larger. Density 320 with scale 2.0 becomes
					// 160, which is drawn at twice the size.
					f.image.setDensity((int) (f.image.getDensity() / mScale));
				}
				mFrames = decoder.getFrames();
				showFrame(mFrames);
			}
		});
	}

	private void showFrame(GifFrameBean frame) {
		mCurrentFrame = frame;
		setImageBitmap(frame.image);
		// A single-frame GIF is shown once with no timer.
		if (mFrames.nextFrame != null) {
			mHandler.postDelayed(mNextFrame, frame.delay > 0 ? frame.delay : DEFAULT_DELAY);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mCurrentFrame != null) {
			// Removing first keeps a second timer from running after the view is attached again.
			mHandler.removeCallbacks(mNextFrame);
			showFrame(mCurrentFrame);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer so the queued step does not keep playing a detached view.
		mHandler.removeCallbacks(mNextFrame);
		super.onDetachedFromWindow();
	}
}
