/*
 * Sends live API requests through one shared instance. Each public method fixes a path and query
 * parameters and calls request. request builds the URL from the host, the path, the room identity
 * and the parameters, runs the call on a new thread, and posts the outcome to the main thread. A
 * 2xx status goes to onSuccess; any other status, or an I/O error, goes to onFailure.
 */
package com.zalnotra.ui.live.helper;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class TKLiveApi {
    private static final TKLiveApi INSTANCE = new TKLiveApi();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static TKLiveApi getInstance() {
        return INSTANCE;
    }

    public void getWebFormVersion(TKBaseResponseCallBack callBack) {
        request("/webFormVersion", "", null, callBack);
    }

    public void requestAnswerReview(String formId, String formNum, String lang, TKBaseResponseCallBack callBack) {
        request("/answerReview", formParams(formId, formNum, lang), null, callBack);
    }

    public void requestSubmitForm(String formId, String formNum, String lang, JSONObject answerData, TKBaseResponseCallBack callBack) {
        // Passing a body turns this call into a POST carrying the answers as JSON text.
        request("/submitForm", formParams(formId, formNum, lang), answerData.toString(), callBack);
    }

    public void requestAskQuestion(String content, TKBaseResponseCallBack callBack) {
        // The question is URL-encoded into a form-style body.
        request("/askQuestion", "", "content=" + Uri.encode(content), callBack);
    }

    public void requestQAData(String type, int pageNum, TKBaseResponseCallBack callBack) {
        // type is inserted into the query without encoding.
        request("/qaList", "&type=" + type + "&page=" + pageNum, null, callBack);
    }

    private static String formParams(String formId, String formNum, String lang) {
        // formId and formNum are encoded; lang is inserted as it is.
        return "&form_id=" + Uri.encode(formId) + "&form_num=" + Uri.encode(formNum) + "&lang=" + lang;
    }

    /** GET, or POST with a body; the answer reaches the callback on the main thread. */
    private void request(String path, String params, String body, TKBaseResponseCallBack callBack) {
        // Every params string starts with "&" or is empty, so it appends after the identity. For
        // example, type "a" and page 1 give host + "/qaList?serial=…&role=…&type=a&page=1".
        String url = TKLiveConstants.liveApiHost + path + "?" + TKLiveConstants.identity() + params;
        // Each request gets its own thread, so several requests can be running at once and may
        // finish in any order.
        new Thread(() -> {
            int code;
            String text;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (body != null) {
                    // Enabling output makes HttpURLConnection send a POST.
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
                }
                code = connection.getResponseCode();
                // A 2xx status reads the normal stream; any other status reads the error stream,
                // which may be null, and a null stream gives "".
                InputStream in = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
                text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // An I/O failure, including a malformed URL, becomes code -1 with the exception
                // text as the message.
                code = -1;
                text = e.toString();
            }
            // These copies are effectively final, which the lambda below needs.
            int resultCode = code;
            String result = text;
            mHandler.post(() -> {
                // 204 counts as success, possibly with an empty body; 404 goes to onFailure with
                // the error body.
                if (resultCode / 100 == 2) {
                    callBack.onSuccess(result);
                } else {
                    callBack.onFailure(resultCode, result);
                }
            });
        }).start();
    }
}
