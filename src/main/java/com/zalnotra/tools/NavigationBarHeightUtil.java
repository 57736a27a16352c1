/*
 * Measures the navigation bar as the gap between the display's full pixel height and the height
 * the app's metrics report.
 */
package com.zalnotra.tools;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class NavigationBarHeightUtil {
    /** The height the navigation bar takes from the real screen. */
    public static int getCurrentNavigationBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics shown = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(shown);
        // For example, 2340 real pixels minus 2200 shown pixels gives a bar of 140 pixels.
        return real.heightPixels - shown.heightPixels;
    }
}
