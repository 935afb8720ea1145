package com.bribefen.adstir.util;

/**
 * Base64 encoding for the SDK; the JDK's encoder does the work.
 */
public class Base64 {

	/** encodeBytesのオプション：URLセーフな文字（- と _）で符号化する */
	public static final int URL_SAFE = 16;

	/**
	 * バイト列をBase64文字列に変換する
	 * @param source 変換するバイト列
	 * @param options URL_SAFE(16)ならURLセーフな文字で符号化する
	 * @return Base64文字列
	 */
	public static String encodeBytes(byte[] source, int options) {
		// Only the URL_SAFE bit is read and other bits are ignored. Both encoders pad with '=' and
		// add no line breaks.
		java.util.Base64.Encoder encoder = (options & URL_SAFE) != 0 ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
		return encoder.encodeToString(source);
	}
}
