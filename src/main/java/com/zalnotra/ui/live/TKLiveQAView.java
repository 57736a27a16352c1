/*
 * Builds a strip of three tabs over a page container whose fragments, one per question type, are
 * added on the first attach. The type keys, titles, tabs and fragments share indexes 0 to 2, and
 * each type string maps to its index through TYPES. select shows one fragment and hides the rest.
 * Count and dot updates address a tab by type, and every room message is passed to all three
 * fragments.
 */
package com.zalnotra.ui.live;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.ui.live.fragment.TKMyQuestionFragment;

import java.util.Arrays;
import java.util.List;

/** The three Q&A tabs with a strip showing each tab's count and a dot for news on a tab not selected. */
public class TKLiveQAView extends LinearLayout {
    /**
     * An unknown type gives indexOf -1, which makes the array access in setTabPositionCount and
     * setTabPositionDot throw.
     */
    private static final List<String> TYPES = Arrays.asList("type_my_question", "type_all_question", "type_published_question");
    private static final int[] TITLES = {R.string.tab_my_question, R.string.tab_all_question, R.string.tab_published_question};
    private final TextView[] mTabs = new TextView[3];
    private final TKMyQuestionFragment[] mFragments = new TKMyQuestionFragment[3];
    private final FrameLayout mPages;
    private int mSelected;

    public TKLiveQAView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // LargeClassRoomActivity looks up this id to route Q&A messages here.
        setId(R.id.live_qa_view);
        LinearLayout strip = new LinearLayout(context);
        addView(strip);
        mPages = new FrameLayout(context);
        // Fragment transactions add into a container by id, so the page container needs one.
        mPages.setId(generateViewId());
        addView(mPages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < 3; i++) {
            int index = i;
            mTabs[i] = new TextView(context);
            // The padding is in raw pixels, not dp.
            mTabs[i].setPadding(16, 16, 16, 16);
            mTabs[i].setOnClickListener(v -> select(index));
            strip.addView(mTabs[i]);
            // Each tab starts with its title and a zero count, for example "title (0)".
            setTabPositionCount(TYPES.get(i), 0);
        }
    }

    /** The fragments need the page container in the activity's views, so they are added once this view is attached. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check makes later attaches skip this block, so the three fragments are added
        // only once.
        if (mFragments[0] == null) {
            // The context must be an Activity; any other context makes this cast throw.
            FragmentTransaction transaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
            for (int i = 0; i < 3; i++) {
                mFragments[i] = TKMyQuestionFragment.newInstance(TYPES.get(i), this);
                transaction.add(mPages.getId(), mFragments[i]);
            }
            transaction.commit();
            // select commits a second transaction. Commits run on the main thread in the order
            // they are made, so the show and hide calls apply after the adds.
            select(0);
        }
    }

    public void select(int index) {
        mSelected = index;
        FragmentTransaction transaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        for (int i = 0; i < 3; i++) {
            if (i == index) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
            mTabs[i].setSelected(i == index);
        }
        transaction.commit();
        // Opening a tab clears its dot.
        mTabs[index].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void setTabPositionCount(String type, int count) {
        int i = TYPES.indexOf(type);
        mTabs[i].setText(getContext().getString(TITLES[i]) + " (" + count + ")");
    }

    public void setTabPositionDot(String type) {
        int i = TYPES.indexOf(type);
        // A dot is added only to a tab that is not currently selected.
        if (i != mSelected) {
            mTabs[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tk_dot, 0);
        }
    }

    /** Hands a Q&A message of the room to every tab. */
    public void onQAMessage(boolean add, String name, String data) {
        // Every fragment receives every message and applies it in its own hooks; this relies on
        // onAttachedToWindow having filled the array.
        for (TKMyQuestionFragment fragment : mFragments) {
            fragment.onQAMessage(add, name, data);
        }
    }
}
