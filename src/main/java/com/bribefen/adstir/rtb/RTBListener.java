package com.bribefen.adstir.rtb;

/**
 * アドスターRTB のイベントリスナ
 */
public interface RTBListener {
	/**
	 * 広告受信時通知関数
	 */
	void onReceived();
	/**
	 * 広告受信失敗時通知関数
	 */
	void onFailed();

}
