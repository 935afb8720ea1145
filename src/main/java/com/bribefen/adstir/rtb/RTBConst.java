/*
 * Holds the refresh settings of the RTB ad view and the HTML of the page it loads. The page's four
 * %s slots must be filled in order before loading, and its image reports success or failure
 * through the JavaScript bridge.
 */
package com.bribefen.adstir.rtb;

/**
 * アドスターRTB の定数
 */
public class RTBConst {
	/** 広告の更新間隔(秒) */
	public static final int adInterval = 30;
	/** 応答のない更新が何回続いたら受信失敗とするか */
	public static final int adStatusStayMax = 3;

	/**
	 * RTBViewが読み込む広告ページ。%sはチャネル・アプリID・枠No・暗号化した端末IDの順。
	 * 広告画像の読込結果をadstir_rtb_android.setAdStatusで通知する(1:受信成功 -1:受信失敗)。
	 */
	public static String rtbViewString() {
		return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
				+ "<body style=\"margin:0;padding:0\"><div style=\"text-align:center\">"
				+ "<img src=\"http://rtb.example/ad/?ch=%s&app_id=%s&ad_spot_no=%s&uid=%s\" width=\"320\" height=\"50\""
				+ " onload=\"adstir_rtb_android.setAdStatus('1')\" onerror=\"adstir_rtb_android.setAdStatus('-1')\">"
				+ "</div></body></html>";
	}
}
