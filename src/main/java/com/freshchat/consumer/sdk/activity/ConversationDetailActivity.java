package com.freshchat.consumer.sdk.activity;

/**
 * The native conversation screen, which the web screen falls back to when the web widget fails to
 * load.
 */
public class ConversationDetailActivity extends BaseActivity {
}
