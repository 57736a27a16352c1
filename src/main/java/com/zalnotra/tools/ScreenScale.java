package com.zalnotra.tools;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class ScreenScale {
    /** The screen width the layouts' fixed pixel sizes are designed for. */
    private static final int DESIGN_WIDTH = 1024;

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** Scales the fixed pixel sizes of the view tree from the design width to the screen's. */
    public static void scaleView(View view) {
        float scale = getScreenWidth() / (float) DESIGN_WIDTH;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) {
                lp.width = (int) (lp.width * scale);
            }
            if (lp.height > 0) {
                lp.height = (int) (lp.height * scale);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleView(group.getChildAt(i));
            }
        }
    }
}
