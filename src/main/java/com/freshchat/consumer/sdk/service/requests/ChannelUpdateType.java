/*
 * Holds the priority passed along with a scheduled channel update.
 */
package com.freshchat.consumer.sdk.service.requests;

public class ChannelUpdateType {

    public enum ChannelUpdatePriority {
        IMMEDIATE
    }
}
