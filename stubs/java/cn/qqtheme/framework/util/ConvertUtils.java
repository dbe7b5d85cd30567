/*
 * Adds 0.5 before truncating, so 1.5 dp at density 3 gives 5 px.
 */
package cn.qqtheme.framework.util;

import android.content.Context;

/**
 * Stand-in for the AndroidPicker library's ConvertUtils: dp to pixels.
 */
public class ConvertUtils {

    public static int toPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
