/*
 * Callback that receives the parse status and the frame index during decoding.
 */
package net.prinevan.ad.view;

public interface GifAction {
	/**
	 * 解码过程中的回调
	 */
	public void parseOk(boolean parseStatus, int frameIndex);
}
