package com.zalnotra.ui.live.helper;

import android.net.Uri;

import com.talkcloud.room.RoomUser;
import com.talkcloud.room.TKRoomManager;

public class TKLiveConstants {
    /** The live API's address, e.g. http://host:port; set by the start from its Intent. */
    public static String liveApiHost;

    public static final String MSG_CLASS_BEGIN = "ClassBegin";
    public static final String MSG_QUESTION = "LiveQuestions";
    public static final String MSG_ANSWER = "LiveAnswer";
    public static final String MSG_PUBLISH = "LivePublish";
    public static final String MSG_FORBID_QA = "LiveForbidQA";
    public static final String MSG_QUESTIONNAIRE = "LiveQuestionnaire";

    public static String getLiveFormUrl(String webFormVersion, String mode, String formId, String formNum, String type, String lang) {
        return liveApiHost + "/form/" + webFormVersion + "?mode=" + mode + "&form_id=" + Uri.encode(formId)
                + "&form_num=" + Uri.encode(formNum) + "&type=" + type + "&lang=" + lang + "&" + identity();
    }

    /** The room and the own user, as the live API identifies the asker. */
    static String identity() {
        RoomUser me = TKRoomManager.getInstance().getMySelf();
        return "serial=" + Uri.encode(TKRoomManager.getInstance().getRoomProperties().optString("serial"))
                + "&userid=" + Uri.encode(me.peerId) + "&nickname=" + Uri.encode(me.nickName) + "&role=" + me.role;
    }
}
