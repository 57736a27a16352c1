/*
 * Gives an ImageView the loading drawable through one shared instance; each call replaces whatever
 * image the view was showing.
 */
package com.zalnotra.tools;

import android.content.Context;
import android.widget.ImageView;

import com.zalnotra.R;

public class SkinTool {
    private static final SkinTool INSTANCE = new SkinTool();

    public static SkinTool getInstance() {
        return INSTANCE;
    }

    public void setLoadingSkin(Context context, ImageView imageView) {
        imageView.setImageResource(R.drawable.tk_loading);
    }
}
