/*
 * Outcome of one channel update: SUCCESS once channels are stored, otherwise FAILURE.
 */
package com.freshchat.consumer.sdk.service.requests;

public enum ChannelUpdateResult {
    SUCCESS,
    FAILURE
}
