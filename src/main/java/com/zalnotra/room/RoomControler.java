package com.zalnotra.room;

import com.talkcloud.room.TKRoomManager;

public class RoomControler {
    /** Whether the room shows the chat list. */
    public static boolean isShowImList() {
        return TKRoomManager.getInstance().getRoomProperties().optBoolean("show_im");
    }
}
