/*
 * Result of a live API request: the body text on success, or a status code with a message.
 */
package com.zalnotra.ui.live.helper;

public interface TKBaseResponseCallBack {
    void onSuccess(String data);

    void onFailure(int errorCode, String errorMsg);
}
