/*
 * Stacks a tab strip above a FrameLayout that holds the Q&A view and, once it is supplied, the
 * chat view. select is the single place that sets the tab highlight and page visibility and clears
 * the Q&A dot. While the view is attached, a broadcast receiver adds a dot to the Q&A tab whenever
 * the chat page is showing.
 */
package com.zalnotra.ui.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;

/** The chat view and the Q&A view, switched by two tabs; news on the Q&A tab shows a dot while it is not selected. */
public class TKLiveChatQAContainer extends LinearLayout {
    private final TextView mChatTab;
    private final TextView mQATab;
    private final FrameLayout mPages;
    private final TKLiveQAView mQAView;
    private View mChatView;
    private boolean mQASelected;

    /**
     * A broadcast with the dot action only marks the Q&A tab while chat is shown; if Q&A is
     * already open, the broadcast is ignored.
     */
    private final BroadcastReceiver mDotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mQASelected) {
                mQATab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tk_dot, 0);
            }
        }
    };

    public TKLiveChatQAContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout strip = new LinearLayout(context);
        mChatTab = new TextView(context);
        mChatTab.setText(R.string.tab_chat);
        mChatTab.setOnClickListener(v -> select(false));
        mQATab = new TextView(context);
        mQATab.setText(R.string.tab_qa);
        mQATab.setOnClickListener(v -> select(true));
        strip.addView(mChatTab);
        strip.addView(mQATab);
        addView(strip);
        mPages = new FrameLayout(context);
        mQAView = new TKLiveQAView(context);
        mPages.addView(mQAView);
        addView(mPages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The container starts on the chat tab even though no chat view exists yet, which is why
        // select checks mChatView for null.
        select(false);
    }

    public void setChatView(RelativeLayout chatView) {
        mChatView = chatView;
        // Index 0 places the chat view below the Q&A view in the FrameLayout. select runs again so
        // the new view takes the current tab's visibility.
        mPages.addView(chatView, 0);
        select(mQASelected);
    }

    private void select(boolean qa) {
        mQASelected = qa;
        mChatTab.setSelected(!qa);
        mQATab.setSelected(qa);
        if (mChatView != null) {
            mChatView.setVisibility(qa ? GONE : VISIBLE);
        }
        mQAView.setVisibility(qa ? VISIBLE : GONE);
        if (qa) {
            // Opening the Q&A tab removes the dot that the receiver added.
            mQATab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is registered on each attach and unregistered on the matching detach.
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        getContext().registerReceiver(mDotReceiver, new IntentFilter("com.talkcloud.plus.live.dot.show"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mDotReceiver);
    }
}
