package com.talkcloud.room;

/** Stand-in for the room SDK's user (not served): the own user of the in-process room. */
public class RoomUser {
    public String peerId;
    public String nickName;
    public int role;

    public RoomUser(String peerId, String nickName, int role) {
        this.peerId = peerId;
        this.nickName = nickName;
        this.role = role;
    }
}
