/*
 * Shows a questionnaire form inside a fixed-size dialog whose content is a TKLiveWebView. The
 * constructor sizes the window, loads the cached web form version and refreshes it from the
 * server, then wires the web view and keyboard callbacks. Callers chain setFormId and setFormNum,
 * then call loadUrl. loadUrl asks the server for the answer status, picks preview or write mode,
 * and only then loads the form URL. Submit and close callbacks from the page dismiss the dialog,
 * and endQuestionnaire can force an end and submit the stored answers while the dialog is hidden.
 */
package com.zalnotra.ui.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.classroomsdk.utils.SoftKeyBoardListener;
import com.classroomsdk.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.tools.AnimationUtil;
import com.zalnotra.tools.GetSystemLanguageUtil;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.ui.live.helper.TKBaseResponseCallBack;
import com.zalnotra.ui.live.helper.TKLiveApi;
import com.zalnotra.ui.live.helper.TKLiveConstants;
import com.zalnotra.utils.SharePreferenceUtil;
import com.talkcloud.room.TKRoomManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TKLiveWjDialog extends Dialog {

    private Context mContext;
    private View mView;
    private TKLiveWebView mWjWebView;

    private String mode = "write";
    private String formId;
    private String formNum;
    public static final String FORM_TYPE = "qa";
    private boolean isPreFormId;
    private boolean isPreFormNum;
    private String webFormVersion = "frame_form_1.0.0.11";
    private String lang = "en_us";
    private boolean isEndQuestionnaire = false;

    /**
     * The init calls must keep this order: initWindowView inflates mView, initView looks up the
     * web view inside it, and initListener needs that web view. The keyboard listener casts the
     * context to Activity, so the context must be an Activity or construction throws
     * ClassCastException.
     */
    public TKLiveWjDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        initWindowView();
        initView();
        initData();
        initListener();
        initKeyboardListener();
    }

    private void initKeyboardListener() {
        SoftKeyBoardListener.setListener((Activity) mContext, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                TKLog.d("goyw", " keyBoardShow : " + height);
                // Lifts the whole dialog by the keyboard height after px2dp, less 50; if px2dp
                // gives 300 the view moves by 250.
                AnimationUtil.getInstance(mContext).moveUpView(mView, KeyBoardUtil.px2dp(mContext, height) - 50);
            }

            @Override
            public void keyBoardHide(int height) {
                TKLog.d("goyw", " keyBoardHide : " + height);
                AnimationUtil.getInstance(mContext).moveBackView(mView);
            }
        });
    }

    public TKLiveWjDialog(Context context) {
        this(context, R.style.TKLiveFormDialog);
    }


    /**
     * 设置窗口样式
     */
    private void initWindowView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_live_wj, null);
        setContentView(mView);

        // Height is 680/768 of the screen, and width keeps a 633:680 ratio to that height, with
        // integer truncation; a 1080 screen gives 956 high and 889 wide. Multiplying before
        // dividing keeps the precision.
        int screenHeight = ScreenScale.getScreenHeight();
        int dialogHeight = 680 * screenHeight / 768;
        int dialogWidth = 633 * dialogHeight / 680;
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = dialogWidth;
        wl.height = dialogHeight;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);

        // Only taps outside are ignored; the back key still cancels by Dialog default.
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        mWjWebView = mView.findViewById(R.id.wv_live_wj);
    }

    private void initData() {
        // The cached version is set synchronously so a loadUrl made before the network reply still
        // has a value; getWebFormVersion may overwrite it later.
        lang = GetSystemLanguageUtil.getSystemLanguage(mContext).toLowerCase();
        webFormVersion = SharePreferenceUtil.getLiveRoomWebFormVersion(mContext);
        getWebFormVersion();
    }

    /**
     * Any value set here is replaced when requestAnswerReview parses its reply; it survives only
     * if that parse throws.
     */
    public TKLiveWjDialog setMode(String mode) {
        this.mode = mode;
        return this;
    }

    public TKLiveWjDialog setFormId(String formId) {
        // True only when the same id was also passed on the previous call; the first call compares
        // against null and gives false. A null argument throws NullPointerException.
        isPreFormId = formId.equals(this.formId);
        this.formId = formId;
        return this;
    }

    public TKLiveWjDialog setFormNum(String formNum) {
        isPreFormNum = formNum.equals(this.formNum);
        this.formNum = formNum;
        return this;
    }

    public void loadUrl() {
        // Stored answers are kept only when both the form id and the form number match the
        // previous setters, so reopening the same form keeps what was typed.
        if (!isPreFormId || !isPreFormNum) {
            mWjWebView.setAnswerData(null);
        }
        requestAnswerReview();
    }

    private void initListener() {
        // 设置回调
        mWjWebView.setOnLiveFormListener(new TKLiveWebView.OnLiveFormListener() {
            @Override
            public void onSubmitListener() {
                // 提交成功
                if (!isEndQuestionnaire) {
                    TKToast.showToast(mContext, "提交成功");
                }
                isEndQuestionnaire = false;
                dismiss();
            }

            @Override
            public void onCloseListener() {
                dismiss();
            }

            @Override
            public void onErrorListener(String error) {
                // 异常回调
                if (!TextUtils.isEmpty(error)) {
                    TKToast.showToast(mContext, error);
                }
            }
        });
    }

    public void endQuestionnaire() {
        // The flag stays set while the dialog is showing so that the page's submit callback skips
        // the success toast. When the dialog is hidden, the answers held by the web view are sent
        // through the API directly, and the flag is cleared here.
        isEndQuestionnaire = true;
        TKToast.showToast(mContext, R.string.stop_answering);
        if (mWjWebView != null) {
            mWjWebView.endQuestionnaire();
            // 当前问卷不显示时才提交问卷
            if (!isShowing()) {
                JSONObject answerData = mWjWebView.getAnswerData();
                if (answerData != null) {
                    requestSubmitForm(answerData);
                }
                isEndQuestionnaire = false;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mWjWebView != null) {
            // Runs on each detach, so dismissing the dialog tears down the web view.
            mWjWebView.onDestroy();
        }
    }

    private void getWebFormVersion() {
        TKLiveApi.getInstance().getWebFormVersion(new TKBaseResponseCallBack() {
            @Override
            public void onSuccess(String data) {
                try {
                    // The version is the "data" string of the reply and is persisted for the next
                    // dialog; on a parse error or a failed request the cached value stays.
                    webFormVersion = new JSONObject(data).getString("data");
                    SharePreferenceUtil.saveLiveRoomWebFormVersion(mContext, webFormVersion);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }


    private void requestSubmitForm(JSONObject answerData) {
        TKLiveApi.getInstance().requestSubmitForm(formId, formNum, lang, answerData, new TKBaseResponseCallBack() {
            @Override
            public void onSuccess(String data) {
                // The submit result is only logged; nothing in the UI changes either way.
                TKLog.d("goyw", "response : " + data);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                TKLog.d("goyw", "onFailure : " + errorCode);
            }
        });
    }

    private void requestAnswerReview() {
        TKLiveApi.getInstance().requestAnswerReview(formId, formNum, lang, new TKBaseResponseCallBack() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject dataJson = new JSONObject(data).getJSONObject("data");
                    // 是否公布答案
                    String publishStatus = dataJson.getString("publish_status");
                    // 是否答题
                    String hasAnswer = dataJson.getString("has_answer");
                    // Preview is chosen when publish_status is "2", when has_answer is "1", or
                    // when the local user's role is 4; any other combination gives write. If
                    // parsing throws, mode keeps its previous value and the URL is still loaded
                    // below.
                    if ("2".equals(publishStatus) || "1".equals(hasAnswer) || TKRoomManager.getInstance().getMySelf().role == 4) {
                        mode = "preview";
                    } else {
                        mode = "write";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String liveFormUrl = TKLiveConstants.getLiveFormUrl(webFormVersion, mode, formId, formNum, FORM_TYPE, lang);
                TKLog.d("goyw", "url :" + liveFormUrl);
                mWjWebView.loadUrl(liveFormUrl);

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // On failure no URL is loaded, so the web view keeps whatever it showed before.
                TKToast.showToast(mContext, mContext.getString(R.string.request_failed));
            }
        });
    }
}
