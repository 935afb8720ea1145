/*
 * Draws a photo loaded from a Uri with an effect layer painted inside a path supplied by the
 * application, both as an on-screen preview fitted to the view and as a full-resolution bitmap for
 * saving. Each effect method sets up the paint of a path-shaped drawable (and, for some effects, a
 * second drawable drawn over it), then invalidates. Drawing composes photo, path layer and overlay
 * into a photo-sized scratch bitmap and draws it through a fit-to-view matrix computed when the
 * size changes. Bitmaps sit behind soft references; the getters reload them when cleared, and
 * releaseRes recycles them.
 */
package cn.brirovia.wormy.international;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.SoftReference;

public class AddEffectsView extends View {
	/**
	 * Held softly; getPhoto and getCopy reload when the referent is gone, and effect is replaced
	 * each time a new effect bitmap is loaded.
	 */
	private SoftReference<Bitmap> photo, copy, effect;
	/**
	 * mDrawable fills the path with the current effect paint; mOverlayDrawable is drawn over it by
	 * the transparent and fuzzy-color effects and set to null by the others.
	 */
	private ShapeDrawable mDrawable, mOverlayDrawable;
	private Canvas c;
	/**
	 * Maps photo coordinates to view coordinates; set in onSizeChanged.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Shared by the shader-based effects and reset before each use.
	 */
	private Matrix shaderMatrix = new Matrix();
	private String photoUri;
	private boolean calculateFinish = false;
	private WormyApplication wa;
	/**
	 * Saturation 0 turns this into a grayscale filter, applied by transparentEffects.
	 */
	private ColorMatrix cm;
	private ColorMatrixColorFilter cmf;

	public interface FinishListener {
		public void calculateFinish();
	}

	public AddEffectsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity whose application is a WormyApplication, or this cast
		// throws.
		wa = (WormyApplication) ((Activity) getContext()).getApplication();
		cm = new ColorMatrix();
		cm.setSaturation(0);
		cmf = new ColorMatrixColorFilter(cm);
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public boolean isCalculateFinish() {
		return calculateFinish;
	}

	public void startCalculate() {
	}

	/**
	 * Returns a scratch bitmap the size of the photo that onDraw overwrites on every frame; any
	 * exception, such as a photo that failed to load, yields null.
	 */
	private Bitmap getCopy() {
		try {
			if (copy == null || copy.get() == null) {
				copy = ImageUtil.createEmptyImageSr(getContext(),
						getPhoto().getWidth(), getPhoto().getHeight());
			}
			return copy.get();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes from photoUri, so setPhotoUri must be called before the first draw or effect.
	 */
	private Bitmap getPhoto() {
		if (photo == null || photo.get() == null) {
			photo = ImageUtil.createImageByUri(getContext(),
					Uri.parse(photoUri), 0);
		}
		return photo.get();
	}

	/**
	 * Recycles the previous effect bitmap before loading the new one, so only one is held; the old
	 * shader is discarded by the caller's new paint.
	 */
	private Bitmap getEffect(int id) {
		if (effect != null && effect.get() != null && !effect.get().isRecycled()) {
			effect.get().recycle();
			effect = null;
			System.gc();
		}
		effect = ImageUtil.createScaledImageById(getContext(), id);
		return effect.get();
	}

	/**
	 * Same replacement rule as getEffect, but the new bitmap is a blurred version of the photo
	 * itself.
	 */
	private Bitmap getFuzzy() {
		if (effect != null && effect.get() != null && !effect.get().isRecycled()) {
			effect.get().recycle();
			effect = null;
		}
		effect = ImageUtil.createFuzzyImage(getContext(), Uri.parse(photoUri));
		return effect.get();
	}

	/**
	 * Each of the Blur passes replaces every reached channel value with the average of the same
	 * channel one pixel above, left, right and below; output pixels are opaque.
	 */
	public Bitmap setBlur(Bitmap bmpSource, int Blur) {
		int[] pixels = new int[bmpSource.getWidth() * bmpSource.getHeight()];
		int[] pixelsRawSource = new int[bmpSource.getWidth()
				* bmpSource.getHeight() * 3];
		int[] pixelsRawNew = new int[bmpSource.getWidth()
				* bmpSource.getHeight() * 3];
		int CurrentPixel = 0;

		bmpSource
				.getPixels(pixels, 0, bmpSource.getWidth(), 0, 0,
						bmpSource.getWidth(), bmpSource.getHeight());

		for (int k = 1; k <= Blur; k++) {
			for (int i = 0; i < pixels.length; i++) {
				pixelsRawSource[(i * 3) + 0] = Color.red(pixels[i]);
				pixelsRawSource[(i * 3) + 1] = Color.green(pixels[i]);
				pixelsRawSource[(i * 3) + 2] = Color.blue(pixels[i]);
			}
			
			CurrentPixel = bmpSource.getWidth() * 3 + 3;

			for (int i = 0; i < bmpSource.getHeight() - 3; i++) {
				for (int j = 0; j < bmpSource.getWidth() * 3; j++) {
					CurrentPixel++;
					
					// average of the channel above, left, right and below
					int sumColor = pixelsRawSource[CurrentPixel
							- bmpSource.getWidth() * 3];
					
					sumColor +=	 pixelsRawSource[CurrentPixel - 3];

					sumColor += pixelsRawSource[CurrentPixel + 3];

					sumColor += pixelsRawSource[CurrentPixel + bmpSource.getWidth() * 3];
					
					// sumColor / 4 is integer division, so for neighbours 10, 20, 30, 43 the sum
					// 103 gives 25 before rounding.
					pixelsRawNew[CurrentPixel] = Math.round(sumColor / 4);
				}
			}
			
			// The rebuilt pixels are the input to the next pass, since each pass re-reads pixels.
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = Color.rgb(pixelsRawNew[(i * 3) + 0],
						pixelsRawNew[(i * 3) + 1], pixelsRawNew[(i * 3) + 2]);
			}
		}

		// The result is a new bitmap; bmpSource is left unchanged.
		Bitmap bmpReturn = Bitmap.createBitmap(bmpSource.getWidth(),
				bmpSource.getHeight(), Bitmap.Config.ARGB_8888);

		bmpReturn.setPixels(pixels, 0, bmpSource.getWidth(), 0, 0,
				bmpSource.getWidth(), bmpSource.getHeight());

		return bmpReturn;
	}

	/**
	 * Composes at full photo resolution, independent of the view size. Returns null if allocation
	 * or drawing fails.
	 */
	public Bitmap getSaveBitmap() {
		Bitmap b = null;
		try {
			b = ImageUtil.createEmptyImage(getContext(),
					getPhoto().getWidth(), getPhoto().getHeight());
			Canvas c = new Canvas(b);
			c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
					| Paint.FILTER_BITMAP_FLAG));
			// Layers are drawn in the same order as onDraw, so the saved image matches the preview
			// at full size.
			c.drawBitmap(getPhoto(), 0, 0, null);
			
			if (mDrawable != null)
				mDrawable.draw(c);
			if (mOverlayDrawable != null)
				mOverlayDrawable.draw(c);
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			b = null;
		} catch (Exception e) {
			e.printStackTrace();
			b = null;
		}
		
		return b;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		// Fits the photo in the view: centre it, then scale uniformly about the view centre. For a
		// 480x800 view and 960x1280 photo, scale is min(0.5, 0.625) = 0.5 and the translation is
		// (-240, -240), placing the photo at x 0 to 480 and y 80 to 720.
		Bitmap b = getPhoto();

		if (b != null) {
			float scaleX = (float) w / b.getWidth();
			float scaleY = (float) h / b.getHeight();

			// Subtraction binds tighter than >>, so this is (w - width) / 2 rounded down.
			float translateX = w - b.getWidth() >> 1;
			float translateY = h - b.getHeight() >> 1;

			matrix.setTranslate(translateX, translateY);
			float scale = Math.min(scaleX, scaleY);
			matrix.postScale(scale, scale, w / 2, h / 2);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		try {
			// The whole composite is redrawn into the photo-sized copy each frame, then scaled to
			// the view by matrix.
			Bitmap b = getCopy();
			
			if (b != null) {
				c = new Canvas(b);
				c.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				c.drawBitmap(getPhoto(), 0, 0, null);
				
				if (mDrawable != null)
					mDrawable.draw(c);
				if (mOverlayDrawable != null)
					mOverlayDrawable.draw(c);
	
				canvas.drawBitmap(b, matrix, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the path with solid black and removes any overlay.
	 */
	public void blackEffects() {
		try {
			mOverlayDrawable = null;

			// Built once with bounds equal to the photo size, so the path is drawn in photo pixel
			// coordinates; later effects only change its paint.
			if (mDrawable == null) {
				mDrawable = new ShapeDrawable(new PathShape(wa.getPath(),
						getCopy().getWidth(), getCopy().getHeight()));
				mDrawable.setBounds(0, 0, getCopy().getWidth(), getCopy()
						.getHeight());
			}

			Paint paint = new Paint();
			paint.setColor(Color.BLACK);

			// Copies every field of the new paint into the drawable's own paint, dropping any
			// previous shader or filter.
			mDrawable.getPaint().set(paint);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Redraws even when setup threw, so the view reflects whatever state was reached.
			invalidate();
		}
	}

	public void whiteEffects() {
		try {
			mOverlayDrawable = null;

			if (mDrawable == null) {
				mDrawable = new ShapeDrawable(new PathShape(wa.getPath(),
						getCopy().getWidth(), getCopy().getHeight()));
				mDrawable.setBounds(0, 0, getCopy().getWidth(), getCopy()
						.getHeight());
			}

			Paint paint = new Paint();
			paint.setColor(Color.WHITE);

			mDrawable.getPaint().set(paint);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			invalidate();
		}
	}

	/**
	 * Tiles the given drawable resource inside the path. The max of the two ratios makes the
	 * texture cover the bounds: 1000x800 bounds with a 500x500 bitmap gives max(2, 1.6) = 2, so
	 * one tile spans 1000x1000.
	 */
	public void bubbleEffects(int id) {
		try {
			mOverlayDrawable = null;

			if (mDrawable == null) {
				mDrawable = new ShapeDrawable(new PathShape(wa.getPath(),
						getCopy().getWidth(), getCopy().getHeight()));
				mDrawable.setBounds(0, 0, getCopy().getWidth(), getCopy()
						.getHeight());
			}

			Paint paint = new Paint();
			Bitmap b = getEffect(id);
			Shader aShader = new BitmapShader(b, Shader.TileMode.REPEAT,
					Shader.TileMode.REPEAT);
			shaderMatrix.reset();

			float scale = Math.max(mDrawable.getBounds().width()
					/ (float) b.getWidth(), mDrawable.getBounds().height()
					/ (float) b.getHeight());
			shaderMatrix.setScale(scale, scale, 0, 0);

			aShader.setLocalMatrix(shaderMatrix);

			paint.setShader(aShader);

			mDrawable.getPaint().set(paint);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			invalidate();
		}
	}

	/**
	 * Same as the bubble effect, using the colorful_large resource.
	 */
	public void colorfulEffects() {
		try {
			mOverlayDrawable = null;

			if (mDrawable == null) {
				mDrawable = new ShapeDrawable(new PathShape(wa.getPath(),
						getCopy().getWidth(), getCopy().getHeight()));
				mDrawable.setBounds(0, 0, getCopy().getWidth(), getCopy()
						.getHeight());
			}

			Paint paint = new Paint();
			Bitmap b = getEffect(R.drawable.colorful_large);
			Shader aShader = new BitmapShader(b, Shader.TileMode.REPEAT,
					Shader.TileMode.REPEAT);
			shaderMatrix.reset();

			float scale = Math.max(mDrawable.getBounds().width()
					/ (float) b.getWidth(), mDrawable.getBounds().height()
					/ (float) b.getHeight());
			shaderMatrix.setScale(scale, scale, 0, 0);

			aShader.setLocalMatrix(shaderMatrix);

			paint.setShader(aShader);

			mDrawable.getPaint().set(paint);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			invalidate();
		}
	}

	/**
	 * Fills the path with a grayscale copy of the photo, aligned 1:1 because the shader has no
	 * local matrix, then darkens it with a translucent black overlay. Unlike the other effects, an
	 * existing overlay is kept and repainted.
	 */
	public void transparentEffects() {
		try {
			if (mDrawable == null) {
				mDrawable = new ShapeDrawable(new PathShape(wa.getPath(),
						getCopy().getWidth(), getCopy().getHeight()));
				mDrawable.setBounds(0, 0, getCopy().getWidth(), getCopy()
						.getHeight());
			}

			Paint paint = new Paint();
			paint.setColorFilter(cmf);

			Shader aShader = new BitmapShader(getPhoto(),
					Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

			paint.setShader(aShader);

			mDrawable.getPaint().set(paint);

			if (mOverlayDrawable == null) {
				mOverlayDrawable = new ShapeDrawable(new PathShape(
						wa.getPath(), getCopy().getWidth(), getCopy()
								.getHeight()));
				mOverlayDrawable.setBounds(0, 0, getCopy().getWidth(),
						getCopy().getHeight());
			}
			// setColor also sets alpha to opaque, so setAlpha must come after it; 125 of 255 is
			// about half opacity.
			mOverlayDrawable.getPaint().setColor(Color.BLACK);
			mOverlayDrawable.getPaint().setAlpha(125);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			invalidate();
		}
	}

	/**
	 * Fills the path with the blurred photo, scaled by the same cover rule as the bubble effect.
	 */
	public void fuzzyEffects() {
		try {
			mOverlayDrawable = null;

			if (mDrawable == null) {
				mDrawable = new ShapeDrawable(new PathShape(wa.getPath(),
						getCopy().getWidth(), getCopy().getHeight()));
				mDrawable.setBounds(0, 0, getCopy().getWidth(), getCopy()
						.getHeight());
			}

			Paint paint = new Paint();
			Bitmap b = getFuzzy();
			Shader aShader = new BitmapShader(b, Shader.TileMode.REPEAT,
					Shader.TileMode.REPEAT);
			shaderMatrix.reset();

			float scale = Math.max(mDrawable.getBounds().width()
					/ (float) b.getWidth(), mDrawable.getBounds().height()
					/ (float) b.getHeight());
			shaderMatrix.setScale(scale, scale, 0, 0);

			aShader.setLocalMatrix(shaderMatrix);

			paint.setShader(aShader);

			mDrawable.getPaint().set(paint);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			invalidate();
		}
	}

	/**
	 * Blurred photo in the path plus an overlay in the given color resource; because the overlay
	 * is nulled first, a fresh one is built on each call, and its opacity comes only from the
	 * color's own alpha.
	 */
	public void fuzzyColorEffects(int color) {
		try {
			mOverlayDrawable = null;

			if (mDrawable == null) {
				mDrawable = new ShapeDrawable(new PathShape(wa.getPath(),
						getCopy().getWidth(), getCopy().getHeight()));
				mDrawable.setBounds(0, 0, getCopy().getWidth(), getCopy()
						.getHeight());
			}

			Paint paint = new Paint();
			Bitmap b = getFuzzy();

			Shader aShader = new BitmapShader(b, Shader.TileMode.REPEAT,
					Shader.TileMode.REPEAT);
			shaderMatrix.reset();

			float scale = Math.max(mDrawable.getBounds().width()
					/ (float) b.getWidth(), mDrawable.getBounds().height()
					/ (float) b.getHeight());
			shaderMatrix.setScale(scale, scale, 0, 0);

			aShader.setLocalMatrix(shaderMatrix);

			paint.setShader(aShader);

			mDrawable.getPaint().set(paint);

			if (mOverlayDrawable == null) {
				mOverlayDrawable = new ShapeDrawable(new PathShape(
						wa.getPath(), getCopy().getWidth(), getCopy()
								.getHeight()));
				mOverlayDrawable.setBounds(0, 0, getCopy().getWidth(),
						getCopy().getHeight());
			}

			mOverlayDrawable.getPaint().setColor(
					getContext().getResources().getColor(color));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			invalidate();
		}
	}

	/**
	 * Recycles and drops all three bitmaps; afterwards getPhoto and getCopy would decode or
	 * allocate new ones.
	 */
	public void releaseRes() {
		if (photo != null && photo.get() != null && !photo.get().isRecycled()) {
			photo.get().recycle();
			photo = null;
		}
		if (copy != null && copy.get() != null && !copy.get().isRecycled()) {
			copy.get().recycle();
			copy = null;
		}
		if (effect != null && effect.get() != null && !effect.get().isRecycled()) {
			effect.get().recycle();
			effect = null;
		}
		System.gc();
	}
}
