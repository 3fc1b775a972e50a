/*
 * Serializes a HaystackPayload with Gson and checks that values set through the Meta and Event
 * builders appear under short JSON names: ua_n, acc_id and user_id in meta, and e_ts, err_type and
 * err_msg in each event. It also checks that the fields not set, ua_v and message, are left out.
 */
package com.freshchat.consumer.sdk.beans.reqres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Collections;

public class HaystackPayloadTest {

    @Test
    public void gsonWritesJsonNamesAndLeavesUnsetFieldsOut() {
        HaystackPayload payload = new HaystackPayload();
        payload.meta = new HaystackPayload.Meta.Builder().setUserAgentName("android").setAccountId("acc-1")
                .setUserId("user-1").build();
        payload.events = Collections.singletonList(new HaystackPayload.Event.Builder().setTimestamp(1700L)
                .setErrorType("IOException").setErrorMessage("timed out").build());

        // toJsonTree gives a JsonObject, so each name can be checked on its own instead of
        // matching the JSON text.
        JsonObject json = new Gson().toJsonTree(payload).getAsJsonObject();

        JsonObject meta = json.getAsJsonObject("meta");
        assertEquals("android", meta.get("ua_n").getAsString());
        assertEquals("acc-1", meta.get("acc_id").getAsString());
        assertEquals("user-1", meta.get("user_id").getAsString());
        assertFalse(meta.has("ua_v"));
        JsonObject event = json.getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals(1700L, event.get("e_ts").getAsLong());
        assertEquals("IOException", event.get("err_type").getAsString());
        assertEquals("timed out", event.get("err_msg").getAsString());
        assertFalse(event.has("message"));
    }
}
