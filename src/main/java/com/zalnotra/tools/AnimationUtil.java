package com.zalnotra.tools;

import android.content.Context;
import android.view.View;

public class AnimationUtil {
    private final Context mContext;

    private AnimationUtil(Context context) {
        mContext = context;
    }

    public static AnimationUtil getInstance(Context context) {
        return new AnimationUtil(context);
    }

    /** Moves the view up by dp. */
    public void moveUpView(View view, int dp) {
        view.animate().translationY(-dp * mContext.getResources().getDisplayMetrics().density).setDuration(200);
    }

    /** Moves the view back to where it was. */
    public void moveBackView(View view) {
        view.animate().translationY(0).setDuration(200);
    }
}
