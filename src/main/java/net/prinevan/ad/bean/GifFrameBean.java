/*
 * One animation frame, holding either a bitmap or an image name plus its delay, and chained to the
 * following frame through nextFrame.
 */
package net.prinevan.ad.bean;

import android.graphics.Bitmap;

// 表示一帧图像
public class GifFrameBean {
	public Bitmap image;
	public int delay; // 该帧播放时间，毫秒
	public String imageName = null;
	public GifFrameBean nextFrame = null; // 下一帧

	public GifFrameBean(Bitmap im, int del) {
		image = im;
		delay = del;
	}

	public GifFrameBean(String name, int del) {
		imageName = name;
		delay = del;
	}
}
