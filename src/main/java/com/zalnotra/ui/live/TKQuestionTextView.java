package com.zalnotra.ui.live;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class TKQuestionTextView extends TextView {
    public TKQuestionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Questions of students (role 2) in black, of the teaching staff in blue. */
    public void setQuestionText(int userRoleId, String content) {
        setTextColor(userRoleId == 2 ? Color.BLACK : Color.BLUE);
        setText(content);
    }
}
