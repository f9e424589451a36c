/*
 * Converts dp to pixels and reports the screen size in pixels, reading the context's display
 * metrics on each call.
 */
package invoice.alsfox.invoicefromphone.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具类
 */
public class ScreenUtil {

    private ScreenUtil() {}

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 屏幕宽度 (px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度 (px)
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
