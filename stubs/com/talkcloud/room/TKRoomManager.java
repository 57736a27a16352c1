package com.talkcloud.room;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for the room SDK's TKRoomManager (not served): an in-process room. pubMsg / delMsg hand
 * a message to the registered observer on the main thread, as the room server relays it to every
 * client.
 */
public class TKRoomManager {
    private static final TKRoomManager INSTANCE = new TKRoomManager();
    private JSONObject properties;
    private RoomUser mySelf;
    private RoomObserver observer;

    public static TKRoomManager getInstance() {
        return INSTANCE;
    }

    public void joinRoom(JSONObject properties, RoomUser mySelf, RoomObserver observer) {
        this.properties = properties;
        this.mySelf = mySelf;
        this.observer = observer;
    }

    public JSONObject getRoomProperties() {
        return properties;
    }

    public RoomUser getMySelf() {
        return mySelf;
    }

    public void pubMsg(String name, String fromId, String data) {
        relay(true, name, fromId, data);
    }

    public void delMsg(String name, String fromId, String data) {
        relay(false, name, fromId, data);
    }

    private void relay(boolean add, String name, String fromId, String data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (observer != null) {
                observer.onRoomMsg(add, name, fromId, data);
            }
        });
    }

    public interface RoomObserver {
        void onRoomMsg(boolean add, String name, String fromId, String data);
    }
}
