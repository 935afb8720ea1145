/*
 * Tracks with a shared flag whether the AppConnect singleton was obtained, so finalizeWaps only
 * finalizes it after instanceWaps ran.
 */
package net.prinevan.ad.util;

import android.content.Context;

import com.waps.AppConnect;

/**
 *
 *         此类用来操作waps接口
 */
public class WapsUtil {
    /**
     * 是否已经初始化
     */
    public static boolean initWaps = false;

    /**
     * 初始化完成后结束此服务，释放资源
     */
    public static void finalizeWaps(Context context) {
        if (initWaps) {
            AppConnect.getInstance(context).finalize();
            // Clearing the flag makes repeated finalize calls no-ops until instanceWaps runs
            // again.
            initWaps = false;
        }

    }

    public static void instanceWaps(Context context) {
        AppConnect.getInstance(context);
        initWaps = true;
    }

}
