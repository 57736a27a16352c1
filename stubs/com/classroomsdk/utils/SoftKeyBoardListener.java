package com.classroomsdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for the room SDK's SoftKeyBoardListener (not served): watches the activity's visible
 * window frame and reports the height the soft keyboard takes when it shows or hides.
 */
public class SoftKeyBoardListener {
    private int visibleHeight;

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        SoftKeyBoardListener watcher = new SoftKeyBoardListener();
        View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int height = r.height();
            int old = watcher.visibleHeight;
            watcher.visibleHeight = height;
            if (old == 0 || old == height) {
                return;
            }
            if (old - height > 200) {
                listener.keyBoardShow(old - height);
            } else if (height - old > 200) {
                listener.keyBoardHide(height - old);
            }
        });
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
