/*
 * Lists questions and their replies for one tab type taken from the "key_arg_param" argument:
 * "type_my_question", "type_all_question" or "type_published_question". Pages are fetched from
 * TKLiveApi, and each pull-to-refresh loads the next page and puts it above what is already shown.
 * On the my-question tab, an input bar opens a popup that posts the question, appends it locally
 * and signals it to others. The overridden set* hooks apply live updates to qaDataList, refresh
 * MyQAdapter and push the count or a dot to the owning TKLiveQAView tab. qaDataList, pageNum and
 * mCount are the state shared across these paths.
 */
package com.zalnotra.ui.live.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.classroomsdk.interfaces.OnSendClickListener;
import com.classroomsdk.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.ui.live.TKBaseQARecyclerViewAdapter;
import com.zalnotra.ui.live.TKInputQuestionPopupView;
import com.zalnotra.ui.live.TKLiveAnswerView;
import com.zalnotra.ui.live.TKLiveQAView;
import com.zalnotra.ui.live.TKQuestionTextView;
import com.zalnotra.ui.live.helper.TKBaseResponseCallBack;
import com.zalnotra.ui.live.helper.TKLiveApi;
import com.zalnotra.ui.live.helper.TKLiveSignalingApi;
import com.zalnotra.ui.live.model.TKLiveAnswerModel;
import com.zalnotra.ui.live.model.TKMyQuestionModel;
import com.zalnotra.ui.live.model.TKQADataModel;
import com.zalnotra.ui.live.model.TKQAModel;
import com.zalnotra.utils.DataUtil;
import com.zalnotra.utils.TKJsonUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class TKMyQuestionFragment extends TKBaseQAFragment {

    private SmartRefreshLayout mRefresh;
    private RecyclerView mRecyclerView;
    /**
     * Page counter is incremented before a refresh request and rolled back by finishRefresh when
     * the request fails.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    private String mType;
    private List<TKQADataModel> qaDataList = new ArrayList<>();
    private MyQAdapter mQAAdapter;
    private LinearLayoutManager mLayoutManager;

    private LinearLayout mInputLl;
    private TextView mInputTv;
    protected TKInputQuestionPopupView mInputView;
    private String questionContent;
    private TKLiveQAView mTKLiveQAView;
    /**
     * Item count shown on the tab; each page load replaces it with the server total, and local
     * asks, publishes and unpublishes adjust it by one.
     */
    private int mCount;

    public TKMyQuestionFragment() {
    }

    public TKMyQuestionFragment(TKLiveQAView view) {
        mTKLiveQAView = view;
    }

    public static TKMyQuestionFragment newInstance(String param, TKLiveQAView view) {
        TKMyQuestionFragment fragment = new TKMyQuestionFragment(view);
        Bundle args = new Bundle();
        args.putString("key_arg_param", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mType must be present, since initView and the adapter call equals on it without a
            // null check.
            mType = getArguments().getString("key_arg_param");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tk_layout_fragment_my_question;
    }

    @Override
    protected void initView() {
        ScreenScale.scaleView(mView);

        mRefresh = mView.findViewById(R.id.refresh_my_question);
        mRecyclerView = mView.findViewById(R.id.rv_my_question);
        mInputTv = mView.findViewById(R.id.tv_input_question);
        mInputLl = mView.findViewById(R.id.ll_input_question);
        // Only the my-question tab shows the input bar and creates the popup; elsewhere mInputView
        // stays null, which initListener checks before wiring the click.
        if (mType.equals("type_my_question")) {
            mInputLl.setVisibility(View.VISIBLE);
            mInputView = new TKInputQuestionPopupView((Activity) mContext);
        } else {
            mInputLl.setVisibility(View.GONE);
        }

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mQAAdapter = new MyQAdapter(mContext);
        mRecyclerView.setAdapter(mQAAdapter);
        mQAAdapter.setData(qaDataList);
    }

    @Override
    public void initData() {
        requestQAData();
    }

    @Override
    protected void initListener() {
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The refresh gesture pages backwards: it asks for the next page, whose items
                // setQAData inserts at the top.
                pageNum++;
                requestQAData();
            }
        });

        if (mInputView != null) {
            mInputTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInputView.showBoardPopupWindow(mView, true, new OnSendClickListener() {
                        @Override
                        public void ShowText(String text) {
                            questionContent = text;
                            // The text is stored in a field because requestAskQuestion takes no
                            // argument and reads questionContent.
                            requestAskQuestion();
                        }

                        @Override
                        public void textChange(String str) {
                        }
                    });
                }
            });
        }
    }

    public void requestAskQuestion() {
        TKLiveApi.getInstance().requestAskQuestion(questionContent, new TKBaseResponseCallBack() {
            @Override
            public void onSuccess(String data) {
                TKMyQuestionModel qaModel = TKJsonUtil.jsonToBean(data, TKMyQuestionModel.class);
                TKMyQuestionModel.MyQuestionData questionData = qaModel.getData();
                // The question is added to the local list before the signaling call sends it to
                // other clients.
                setMyQuestionData(questionData);
                TKLiveSignalingApi.getInstance().sendSignalingMyQuestion(questionData);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                TKToast.showToast(mContext, mContext.getString(R.string.request_failed));
            }
        });
    }

    private void setMyQuestionData(TKMyQuestionModel.MyQuestionData questionData) {
        // The reply model is converted with TKQADataModel.clone and appended at the end, then the
        // list scrolls to it. setQACountData stores the increased count again and pushes it to the
        // tab.
        qaDataList.add(TKQADataModel.clone(questionData));
        mQAAdapter.setData(qaDataList);
        mCount++;
        setQACountData(mCount);
        mLayoutManager.scrollToPositionWithOffset(mQAAdapter.getItemCount() - 1, 0);
    }

    public void requestQAData() {
        TKLiveApi.getInstance().requestQAData(mType, pageNum, new TKBaseResponseCallBack() {
            @Override
            public void onSuccess(String data) {
                TKQAModel qaModel = TKJsonUtil.jsonToBean(data, TKQAModel.class);
                setQAData(qaModel.getData());
                // The tab count comes from the server total on every page, replacing any local
                // adjustments.
                setQACountData(qaModel.getCount());
                finishRefresh(true);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                TKToast.showToast(mContext, mContext.getString(R.string.request_failed));
                finishRefresh(false);
            }
        });
    }

    private void setQACountData(int count) {
        mCount = count;
        if (mTKLiveQAView != null) {
            mTKLiveQAView.setTabPositionCount(mType, mCount);
        }
    }

    private void setQAData(List<TKQADataModel> data) {
        // An empty page ends paging by disabling refresh; the "nothing more" toast appears only
        // for pages after the first, so an empty first load stays silent.
        if (data == null || data.isEmpty()) {
            mRefresh.setEnableRefresh(false);
            if (pageNum != 1) {
                TKToast.showToast(mContext, R.string.footer_nothing);
            }
            return;
        }

        // A short page (fewer than 20) also ends paging, but its items are still merged below. For
        // example, a page 2 with 12 items disables refresh, shows the toast and prepends the 12
        // items.
        if (data.size() < pageSize) {
            mRefresh.setEnableRefresh(false);
            if (pageNum != 1) {
                TKToast.showToast(mContext, R.string.footer_nothing);
            }
        }
        // Items equal to ones already shown are dropped before the page is inserted at index 0, so
        // live additions that the server also returns are not duplicated.
        data.removeAll(qaDataList);
        qaDataList.addAll(0, data);
        mQAAdapter.setData(qaDataList);
        // Only the first page jumps to the newest item; later pages leave the scroll position
        // alone.
        if (pageNum == 1) {
            mLayoutManager.scrollToPositionWithOffset(mQAAdapter.getItemCount() - 1, 0);
        }
    }

    private void finishRefresh(boolean success) {
        mRefresh.finishRefresh(success);
        if (!success) {
            // Stepping back lets the next pull request the same page again. A failed first load
            // drops pageNum to 0, so the next pull asks for page 1 again.
            pageNum--;
        }
    }

    @Override
    protected void setAllData(TKQADataModel model) {
        // Live new questions are added only on the all-question tab. The count is not changed, and
        // a broadcast with that action is sent to other receivers.
        if ("type_all_question".equals(mType)) {
            qaDataList.add(model);
            if (mQAAdapter != null) {
                mQAAdapter.notifyDataSetChanged();
            }
            if (mLayoutManager != null) {
                mLayoutManager.scrollToPositionWithOffset(mQAAdapter.getItemCount() - 1, 0);
            }
            mContext.sendBroadcast(new Intent("com.talkcloud.plus.live.dot.show"));
        }
    }

    @Override
    protected void setAnswerData(String contentId, TKLiveAnswerModel model) {
        // Only the first item whose id equals contentId gets the reply; its reply list is created
        // lazily, and the loop stops there.
        for (TKQADataModel qaDataModel : qaDataList) {
            if (qaDataModel.getId().equals(contentId)) {
                List<TKLiveAnswerModel> replyList = qaDataModel.getReplyList();
                if (replyList == null) {
                    replyList = new ArrayList<>();
                    qaDataModel.setReplyList(replyList);
                }
                replyList.add(model);
                if (mQAAdapter != null) {
                    mQAAdapter.notifyDataSetChanged();
                }
                // The toast appears only on the my-question tab; every tab that holds the question
                // gets a dot.
                if (mType.equals("type_my_question")) {
                    TKToast.showToast(mContext, R.string.remind_reply_content);
                }
                if (mTKLiveQAView != null) {
                    mTKLiveQAView.setTabPositionDot(mType);
                }
                break;
            }
        }
    }

    @Override
    protected void setUnPublishData(String type, TKQADataModel model) {
        // Removal relies on TKQADataModel equality. The count is lowered only when a tab view
        // exists to show it.
        if ("type_published_question".equals(mType)) {
            qaDataList.remove(model);
            if (mQAAdapter != null) {
                mQAAdapter.notifyDataSetChanged();
            }

            if (mTKLiveQAView != null) {
                mCount--;
                mTKLiveQAView.setTabPositionCount(mType, mCount);
            }
        }
    }

    @Override
    protected void setPublishData(String type, TKQADataModel model) {
        // Appends the newly published question, scrolls to it and raises both the tab count and
        // the dot.
        if ("type_published_question".equals(mType)) {
            qaDataList.add(model);
            if (mQAAdapter != null) {
                mQAAdapter.notifyDataSetChanged();
            }
            if (mLayoutManager != null) {
                mLayoutManager.scrollToPositionWithOffset(mQAAdapter.getItemCount() - 1, 0);
            }
            if (mTKLiveQAView != null) {
                mCount++;
                TKLog.d("goyw", "mCount :" + mCount);
                mTKLiveQAView.setTabPositionCount(mType, mCount);
                mTKLiveQAView.setTabPositionDot(mType);
            }
        }
    }

    @Override
    protected void setDisableQuestion(boolean forbidQa) {
        // mInputTv is looked up on every tab, so this works even where the input bar is hidden;
        // disabling it blocks the click that opens the popup.
        if (forbidQa) {
            mInputTv.setText(mContext.getString(R.string.forbidden_ask_questions));
            mInputTv.setEnabled(false);
        } else {
            mInputTv.setText(mContext.getString(R.string.enter_your_question));
            mInputTv.setEnabled(true);
        }
    }

    /**
     * Binds TKQADataModel rows from the base adapter's dataList; each row builds one
     * TKLiveAnswerView for every matching reply.
     */
    class MyQAdapter extends TKBaseQARecyclerViewAdapter<TKQADataModel, MyQAdapter.MyQuestionViewHolder> {

        private Context mContext;
        private LayoutInflater inflater;

        MyQAdapter(Context context) {
            this.mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @NonNull
        @Override
        public MyQuestionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new MyQuestionViewHolder(inflater.inflate(R.layout.tk_layout_live_question_rv_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyQuestionViewHolder viewHolder, int i) {
            TKQADataModel model = dataList.get(i);
            // Own questions hide the author name; other tabs show it.
            if (mType.equals("type_my_question")) {
                viewHolder.nameTv.setVisibility(View.GONE);
            } else {
                viewHolder.nameTv.setVisibility(View.VISIBLE);
                viewHolder.nameTv.setText(model.getUserName());
            }

            viewHolder.labelTv.setVisibility(View.VISIBLE);
            viewHolder.contentTv.setQuestionText(model.getUserRoleId(), model.getContent());
            viewHolder.dateTv.setText(DataUtil.formatDate(model.getCreateTime()));

            List<TKLiveAnswerModel> replyList = model.getReplyList();
            // Holders are recycled, so old answer views must be cleared first or replies from an
            // earlier row would pile up.
            viewHolder.answerContainerLl.removeAllViews();
            if (replyList == null || replyList.isEmpty()) {
                viewHolder.answerContainerLl.setVisibility(View.GONE);
            } else {
                viewHolder.answerContainerLl.setVisibility(View.VISIBLE);
                for (int j = 0; j < replyList.size(); j++) {
                    TKLiveAnswerModel answerModel = replyList.get(j);
                    // Replies are shown only when their question id matches this row. A divider is
                    // inflated straight into the container after every reply except the last list
                    // entry.
                    if (answerModel.getQuestionId().equals(model.getId())) {
                        TKLiveAnswerView answerView = new TKLiveAnswerView(mContext);
                        answerView.setLiveAnswerData(answerModel);
                        viewHolder.answerContainerLl.addView(answerView);
                        if (j != replyList.size() - 1) {
                            LayoutInflater.from(mContext).inflate(R.layout.tk_layout_live_answer_line, viewHolder.answerContainerLl);
                        }
                    }
                }
            }

            // Every row but the last gets a bottom separator.
            if (i != dataList.size() - 1) {
                viewHolder.bottomLineView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bottomLineView.setVisibility(View.GONE);
            }
        }

        /**
         * Caches the row's views once at creation so binding skips repeated findViewById calls.
         */
        class MyQuestionViewHolder extends RecyclerView.ViewHolder {
            TextView labelTv;
            TKQuestionTextView contentTv;
            TextView nameTv;
            TextView dateTv;
            View bottomLineView;
            LinearLayout answerContainerLl;

            public MyQuestionViewHolder(@NonNull View itemView) {
                super(itemView);
                labelTv = itemView.findViewById(R.id.tv_question_item_label);
                contentTv = itemView.findViewById(R.id.tv_question_item_content);
                nameTv = itemView.findViewById(R.id.tv_question_item_name);
                dateTv = itemView.findViewById(R.id.tv_question_item_date);
                bottomLineView = itemView.findViewById(R.id.view_bottom_line_question);
                answerContainerLl = itemView.findViewById(R.id.ll_answer_container);
            }
        }
    }
}
