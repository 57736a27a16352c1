/*
 * Each call builds a new popup holding a text field, which takes the spare width through weight 1,
 * and a send button. It is shown at the bottom of the anchor's window. Pressing send trims the
 * text and ignores it if nothing is left; otherwise it hands the text to the listener and
 * dismisses the popup. Because nothing is kept between calls, every opening starts with an empty
 * field.
 */
package com.zalnotra.ui.live;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.classroomsdk.interfaces.OnSendClickListener;
import com.zalnotra.R;

/** A popup with a text field and a send button; send hands the text on and closes. */
public class TKInputQuestionPopupView {
    private final Activity mActivity;

    public TKInputQuestionPopupView(Activity activity) {
        mActivity = activity;
    }

    public void showBoardPopupWindow(View anchor, boolean showKeyboard, OnSendClickListener listener) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setBackgroundColor(Color.WHITE);
        EditText input = new EditText(mActivity);
        input.setHint(R.string.enter_your_question);
        Button send = new Button(mActivity);
        send.setText(R.string.send);
        layout.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(send);
        // The final true makes the popup focusable; without it, the EditText could not take
        // keyboard input.
        PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        send.setOnClickListener(v -> {
            // Input of only spaces trims to empty, so the press does nothing and the popup stays
            // open.
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                listener.ShowText(text);
                popupWindow.dismiss();
            }
        });
        // Unless the caller asks for it, the keyboard stays hidden until the field is tapped.
        if (showKeyboard) {
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // The anchor only supplies the window; the popup sits at the window's bottom edge with
        // zero offset.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
