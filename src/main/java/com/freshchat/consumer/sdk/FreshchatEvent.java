package com.freshchat.consumer.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.freshchat.consumer.sdk.helpers.StringUtils;

/**
 * Events of the Freshchat SDK, each identified by its action string.
 */
public enum FreshchatEvent {
    /**
     * User views a Freshchat SDK screen.
     */
    SCREEN_VIEWED("com.freshchat.consumer.sdk.event.ScreenViewed"),

    /**
     * User sends a message.
     */
    MESSAGE_SENT("com.freshchat.consumer.sdk.event.MessageSent"),

    /**
     * User receives a message.
     */
    MESSAGE_RECEIVED("com.freshchat.consumer.sdk.event.MessageReceived"),

    /**
     * User receives a notification.
     */
    NOTIFICATION_RECEIVED("com.freshchat.consumer.sdk.event.NotificationReceived"),

    /**
     * The status of the user's ID token changed.
     */
    ID_TOKEN_STATUS_CHANGED("com.freshchat.consumer.sdk.event.IdTokenStatusChanged");

    /**
     * Package-private and non-final, so code in this package can reassign it.
     */
    String action;

    FreshchatEvent(String action) {
        this.action = action;
    }

    /**
     * @return action of FreshchatEvent
     */
    public String getAction(){
        return action;
    }

    /**
     * Returns the event with the given action, or null if none matches.
     */
    @Nullable
    public static FreshchatEvent fromAction(@NonNull String action){
        // An empty action returns null before the loop, so an empty string never matches any
        // event.
        if(StringUtils.isEmpty(action)) return null;

        for(FreshchatEvent event : values()){
            // Linear scan over all values; the first event whose action equals the argument wins,
            // so actions must stay unique.
            if(StringUtils.isEqual(event.action, action))
                return event;
        }
        return null;
    }
}
