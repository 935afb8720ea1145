package net.prinevan.ad.view;

import android.graphics.Bitmap;

/**
 * 此接口定义了bitmap处理类，可以通过设置此接口来定制bitmap的生成
 */
public interface ImageProcessor {
    /**
     * 处理bitmap，对获取到的图像做预处理操作；
     * @param bitmap
     *      被处理的bitmap
     * @return
     *      预处理后的bitmap
     */
    public Bitmap processImage(Bitmap bitmap);
}
