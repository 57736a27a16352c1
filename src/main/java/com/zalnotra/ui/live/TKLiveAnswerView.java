/*
 * Text view that renders one reply as name, colon and content, so a reply "Yes" from "Tutor" reads
 * "Tutor: Yes"; a null field prints as "null".
 */
package com.zalnotra.ui.live;

import android.content.Context;
import android.widget.TextView;

import com.zalnotra.ui.live.model.TKLiveAnswerModel;

/** One reply: who replied, and the reply. */
public class TKLiveAnswerView extends TextView {
    public TKLiveAnswerView(Context context) {
        super(context);
    }

    public void setLiveAnswerData(TKLiveAnswerModel model) {
        setText(model.getUserName() + ": " + model.getContent());
    }
}
