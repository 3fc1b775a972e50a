package com.freshchat.consumer.sdk.beans.fragment;

/**
 * A button of a multi-select message that the user has checked.
 */
public class MultiSelectCheckedButtonFragment {
}
