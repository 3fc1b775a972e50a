package com.freshchat.consumer.sdk.beans.fragment;

/**
 * A part of a message, such as one button option of a multi-select message.
 */
public class MessageFragment {
}
