package com.zalnotra.ui.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/** Shows the live API's form page; the page reports through the JavaScript object "TKLiveForm". */
public class TKLiveWebView extends WebView {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnLiveFormListener mListener;
    private JSONObject mAnswerData;

    public TKLiveWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new FormBridge(), "TKLiveForm");
    }

    public void setOnLiveFormListener(OnLiveFormListener listener) {
        mListener = listener;
    }

    public void setAnswerData(JSONObject answerData) {
        mAnswerData = answerData;
    }

    public JSONObject getAnswerData() {
        return mAnswerData;
    }

    /** Tells the form page that answering has stopped. */
    public void endQuestionnaire() {
        evaluateJavascript("endQuestionnaire()", null);
    }

    /** Unloads the page; the cached answers stay. */
    public void onDestroy() {
        stopLoading();
        loadUrl("about:blank");
    }

    public interface OnLiveFormListener {
        void onSubmitListener();

        void onCloseListener();

        void onErrorListener(String error);
    }

    /** Called by the form page on a background thread; everything goes on to the main thread. */
    public class FormBridge {
        @JavascriptInterface
        public void submit() {
            mHandler.post(() -> mListener.onSubmitListener());
        }

        @JavascriptInterface
        public void close() {
            mHandler.post(() -> mListener.onCloseListener());
        }

        @JavascriptInterface
        public void error(String error) {
            mHandler.post(() -> mListener.onErrorListener(error));
        }

        @JavascriptInterface
        public void answers(String json) {
            mHandler.post(() -> {
                try {
                    mAnswerData = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
