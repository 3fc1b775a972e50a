package com.freshchat.consumer.sdk.beans;

/**
 * The page's CSAT update; field names are the page's JSON names.
 */
public class CsatResponse {

    private long csatId;
    private long conversationId;

    public long getCsatId() {
        return csatId;
    }

    public long getConversationId() {
        return conversationId;
    }
}
