package com.freshchat.consumer.sdk.beans;

/**
 * A conversation channel as the channel server lists it; field names are its JSON names.
 */
public class Channel {

    private long id;
    private String name;
    private int unreadCount;

    public Channel(long id, String name, int unreadCount) {
        this.id = id;
        this.name = name;
        this.unreadCount = unreadCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
