/*
 * Converts pixels to dp, rounding half up: 31 px at density 2.0 gives 16.
 */
package com.zalnotra.tools;

import android.content.Context;

public class KeyBoardUtil {
    public static int px2dp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
