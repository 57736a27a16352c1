/*
 * Serializes the user's own question with Gson and publishes it as a room message under the
 * question message name, with the user's own peer id as the second argument. One shared instance
 * handles every call.
 */
package com.zalnotra.ui.live.helper;

import com.google.gson.Gson;
import com.talkcloud.room.TKRoomManager;
import com.zalnotra.ui.live.model.TKMyQuestionModel;

public class TKLiveSignalingApi {
    private static final TKLiveSignalingApi INSTANCE = new TKLiveSignalingApi();

    public static TKLiveSignalingApi getInstance() {
        return INSTANCE;
    }

    public void sendSignalingMyQuestion(TKMyQuestionModel.MyQuestionData questionData) {
        TKRoomManager room = TKRoomManager.getInstance();
        room.pubMsg(TKLiveConstants.MSG_QUESTION, room.getMySelf().peerId, new Gson().toJson(questionData));
    }
}
