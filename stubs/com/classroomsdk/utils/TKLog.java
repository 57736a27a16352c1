package com.classroomsdk.utils;

import android.util.Log;

/** Stand-in for the room SDK's TKLog (not served): writes to android.util.Log. */
public class TKLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
