package com.freshchat.consumer.sdk.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.freshchat.consumer.sdk.data.ChannelRepository;
import com.freshchat.consumer.sdk.helpers.StringUtils;
import com.freshchat.consumer.sdk.store.SettingsStore;

/**
 * A conversation screen: the channel it shows comes in the extras CHANNEL_ID and CHANNEL_NAME.
 */
public class BaseActivity extends Activity {

    protected long channelId;
    protected String channelName;

    private ChannelRepository channelRepository;

    /**
     * Re-applies the title when one of the supported actions is broadcast.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTitle();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelId = getIntent().getLongExtra("CHANNEL_ID", 0);
        channelName = getIntent().getStringExtra("CHANNEL_NAME");
        updateTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String[] actions = getSupportedActions();
        if (actions != null && actions.length > 0) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(actionReceiver, filter);
            }
        }
    }

    @Override
    protected void onPause() {
        String[] actions = getSupportedActions();
        if (actions != null && actions.length > 0) {
            unregisterReceiver(actionReceiver);
        }
        super.onPause();
    }

    public Context getContext() {
        return this;
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /**
     * Shows the channel name as the title, when there is one.
     */
    public void updateTitle() {
        if (!StringUtils.isEmpty(channelName) && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(channelName);
        }
    }

    public ChannelRepository getChannelRepository() {
        if (channelRepository == null) {
            channelRepository = new ChannelRepository(getContext());
        }
        return channelRepository;
    }

    public void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * @return the broadcast actions that re-apply the title while the screen is resumed
     */
    public String[] getSupportedActions() {
        return new String[0];
    }

    /**
     * @return true when a web widget host is set and the web widget has not failed for this screen
     */
    public boolean shouldUseWebWidget(Context context) {
        return !StringUtils.isEmpty(SettingsStore.getInstance(context).getWebWidgetHost())
                && !getIntent().getBooleanExtra("WEB_WIDGET_INCOMPATIBLE", false);
    }
}
