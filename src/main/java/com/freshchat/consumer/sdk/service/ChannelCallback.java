/*
 * Receives the outcome of a queued channel update, on the update thread.
 */
package com.freshchat.consumer.sdk.service;

import com.freshchat.consumer.sdk.service.requests.ChannelUpdateResult;

public interface ChannelCallback {

    void onResult(ChannelUpdateResult channelUpdateResult);
}
