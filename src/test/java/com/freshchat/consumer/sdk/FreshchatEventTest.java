/*
 * Checks that FreshchatEvent.fromAction maps a known action string to its constant and gives null
 * for an unknown or empty action, and that getAction returns the action string.
 */
package com.freshchat.consumer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FreshchatEventTest {

    @Test
    public void actionMapsToItsEventAndOthersToNull() {
        assertEquals(FreshchatEvent.MESSAGE_SENT, FreshchatEvent.fromAction("com.freshchat.consumer.sdk.event.MessageSent"));
        assertEquals("com.freshchat.consumer.sdk.event.ScreenViewed", FreshchatEvent.SCREEN_VIEWED.getAction());
        assertNull(FreshchatEvent.fromAction("com.freshchat.consumer.sdk.event.Unknown"));
        assertNull(FreshchatEvent.fromAction(""));
    }
}
