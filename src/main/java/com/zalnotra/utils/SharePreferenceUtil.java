/*
 * Stores and reads the live room web form version as one string in the private tk_live
 * preferences, under a single key.
 */
package com.zalnotra.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
    private static final String LIVE_ROOM_WEB_FORM_VERSION = "live_room_web_form_version";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("tk_live", Context.MODE_PRIVATE);
    }

    public static String getLiveRoomWebFormVersion(Context context) {
        // Until a version has been saved, this built-in default is what comes back.
        return preferences(context).getString(LIVE_ROOM_WEB_FORM_VERSION, "frame_form_1.0.0.11");
    }

    public static void saveLiveRoomWebFormVersion(Context context, String version) {
        preferences(context).edit().putString(LIVE_ROOM_WEB_FORM_VERSION, version).apply();
    }
}
