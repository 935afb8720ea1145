package net.prinevan.ad.view;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The library's view controller, started with AdManager. It keeps the icons that the app list
 * views have loaded, so a dialog opened again shows them without downloading them again.
 */
public class Controller {

	private static Controller instance = null;

	private final ImageCache imageCache = new ImageCache();

	private Controller() {
	}

	/**
	 * Synchronized so that two threads calling at once still create only one instance.
	 */
	public static synchronized Controller getInstance() {
		if (instance == null) {
			instance = new Controller();
		}
		return instance;
	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	/**
	 * Decoded images by url. Holds at most MAX_IMAGES; the least recently used goes first.
	 */
	public static class ImageCache {
		private static final int MAX_IMAGES = 30;

		/**
		 * sizeOf is not overridden, so the cache counts entries: 30 bitmaps whatever their pixel
		 * size. LruCache rejects a null key or value with NullPointerException.
		 */
		private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(MAX_IMAGES);

		public Bitmap get(String url) {
			return cache.get(url);
		}

		public void put(String url, Bitmap bitmap) {
			cache.put(url, bitmap);
		}

		/**
		 * Drops every image.
		 */
		public void flush() {
			cache.evictAll();
		}
	}
}
