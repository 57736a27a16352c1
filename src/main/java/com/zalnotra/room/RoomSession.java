package com.zalnotra.room;

public class RoomSession {
    /** Set by the class begin / end messages. */
    public static boolean isClassBegin;
}
