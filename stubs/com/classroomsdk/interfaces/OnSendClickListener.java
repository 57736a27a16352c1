package com.classroomsdk.interfaces;

/** Stand-in for the room SDK's OnSendClickListener (not served). */
public interface OnSendClickListener {
    void ShowText(String text);

    void textChange(String str);
}
