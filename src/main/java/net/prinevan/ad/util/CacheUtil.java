/*
 * Caches downloaded files on external storage under names derived from their URLs. addCache writes
 * the bytes on a background thread, and getFileDataByName reads them back on the calling thread.
 * Both use fixHttpToFileName for the file name and do nothing unless storage is mounted.
 */
package net.prinevan.ad.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CacheUtil {
	private static final String MENUEAD_CACHE_DIR = "/sdcard/adlayoutcache/";
	private static final String IMAGE_CACHE_DIR = MENUEAD_CACHE_DIR + "76811a6bc7bc5ed5/";

	public static void addCache(final String httpUrl, final byte[] fileDatas) {
		// Null or empty data is never cached, so an empty cache file can only come from an
		// interrupted or failed write.
		if (httpUrl == null || fileDatas == null || fileDatas.length == 0) {
			return;
		}

		// The write is asynchronous, so a read right after addCache may not yet find the file.
		new Thread() {
			public void run() {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						String fileName = fixHttpToFileName(httpUrl);
						if (fileName == null || fileName.equals("")) {
							return;
						}

						File rootFile = new File(MENUEAD_CACHE_DIR);
						if (!rootFile.exists()) {
							// mkdir creates only one level, so the root must exist before the
							// image directory can be made.
							rootFile.mkdir();
						}

						File imageRootFile = new File(IMAGE_CACHE_DIR);
						if (!imageRootFile.exists()) {
							imageRootFile.mkdir();
						}

						File file = new File(IMAGE_CACHE_DIR, fileName);
						if (file.exists()) {
							// Any old copy is removed first, so the new bytes fully replace it.
							file.delete();
						}

						file.createNewFile();
						FileOutputStream fos;

						fos = new FileOutputStream(file);

						try {
							fos.write(fileDatas);
						} finally {
							fos.close();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	public static byte[] getFileDataByName(String httpUrl) {
		byte[] fileDatas = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				String fileName = fixHttpToFileName(httpUrl);
				if (fileName == null || fileName.equals("")) {
					return null;
				}

				File file = new File(IMAGE_CACHE_DIR, fileName);
				if (file.exists()) {
					FileInputStream fis = new FileInputStream(file);
					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] buf = new byte[512];

						// Reads in 512-byte chunks until end of file, appending each chunk to the
						// buffer.
						for (int len = 0; (len = fis.read(buf)) != -1;) {
							if (len > 0) {
								bos.write(buf, 0, len);
							}
						}
						fileDatas = bos.toByteArray();
						// An empty cache file is deleted and reported as a miss by returning null.
						if (fileDatas == null || fileDatas.length == 0) {
							file.delete();
							fileDatas = null;
						}

						bos.close();
					} finally {
						fis.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return fileDatas;
	}

	private static String fixHttpToFileName(String httpUrl) {
		String fixName = null;
		if (httpUrl != null) {
			int suffixIndex = httpUrl.lastIndexOf('.');
			int separtorIndex = httpUrl.lastIndexOf('/');
			if (suffixIndex >= 0 && separtorIndex >= 0 && separtorIndex <= suffixIndex) {
				fixName = httpUrl.substring(separtorIndex + 1, suffixIndex);
			}
		}

		return fixName;
	}
}
