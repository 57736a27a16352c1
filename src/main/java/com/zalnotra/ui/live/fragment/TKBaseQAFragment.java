/*
 * Template fragment: onCreateView inflates the subclass layout, then calls initView, initListener
 * and initData in that order. Data loading can therefore rely on the views and listeners already
 * being in place. onQAMessage maps each room message name to one abstract hook and parses its JSON
 * into the matching model with TKJsonUtil.
 */
package com.zalnotra.ui.live.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnotra.ui.live.helper.TKLiveConstants;
import com.zalnotra.ui.live.model.TKLiveAnswerModel;
import com.zalnotra.ui.live.model.TKQADataModel;
import com.zalnotra.utils.TKJsonUtil;

public abstract class TKBaseQAFragment extends Fragment {
    protected View mView;
    protected Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext stays null until the first onCreateView, so hooks that use it must run after
        // that call.
        mContext = getActivity();
        mView = inflater.inflate(getLayoutId(), container, false);
        initView();
        initListener();
        initData();
        return mView;
    }

    /** Hands a Q&A message of the room to the matching hook. */
    public void onQAMessage(boolean add, String name, String data) {
        switch (name) {
            case TKLiveConstants.MSG_QUESTION:
                // A question message always calls setAllData, whatever the add flag says.
                setAllData(TKJsonUtil.jsonToBean(data, TKQADataModel.class));
                break;
            case TKLiveConstants.MSG_ANSWER:
                TKLiveAnswerModel answer = TKJsonUtil.jsonToBean(data, TKLiveAnswerModel.class);
                // A reply is routed by the question id it carries, so the subclass can attach it
                // to that question.
                setAnswerData(answer.getQuestionId(), answer);
                break;
            case TKLiveConstants.MSG_PUBLISH:
                TKQADataModel model = TKJsonUtil.jsonToBean(data, TKQADataModel.class);
                if (add) {
                    // The hook receives the message name rather than a tab type.
                    setPublishData(name, model);
                } else {
                    setUnPublishData(name, model);
                }
                break;
            case TKLiveConstants.MSG_FORBID_QA:
                // The add flag becomes the forbid state: true disables asking and false enables it
                // again.
                setDisableQuestion(add);
                // Message names not listed here are ignored.
                break;
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void setAllData(TKQADataModel model);

    protected abstract void setAnswerData(String contentId, TKLiveAnswerModel model);

    protected abstract void setUnPublishData(String type, TKQADataModel model);

    protected abstract void setPublishData(String type, TKQADataModel model);

    protected abstract void setDisableQuestion(boolean forbidQa);
}
