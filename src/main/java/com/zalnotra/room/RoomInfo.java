/*
 * Holds one shared set of room display settings: the two parts of the video aspect ratio and the
 * live stream address. LargeClassRoomActivity fills them once from the joined room's properties,
 * and other code reads them later.
 */
package com.zalnotra.room;

import org.json.JSONObject;

public class RoomInfo {
    private static final RoomInfo INSTANCE = new RoomInfo();
    private int wid_ratio = 4;
    private int hid_ratio = 3;
    private String liveRtmp;

    public static RoomInfo getInstance() {
        return INSTANCE;
    }

    /** Filled from the room's properties when the room is joined. */
    public void setRoomProperties(JSONObject properties) {
        // A missing key keeps the 4:3 default, and a missing address makes optString return an
        // empty string.
        wid_ratio = properties.optInt("wid_ratio", 4);
        hid_ratio = properties.optInt("hid_ratio", 3);
        liveRtmp = properties.optString("live_address");
    }

    public int getWid_ratio() {
        return wid_ratio;
    }

    public int getHid_ratio() {
        return hid_ratio;
    }

    public String getLiveRtmp() {
        return liveRtmp;
    }
}
