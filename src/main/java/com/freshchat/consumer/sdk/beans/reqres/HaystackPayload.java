/*
 * Holds a JSON request body for Gson: one Meta object and a list of Event objects, each field
 * mapped to a short JSON key through @SerializedName. Each nested Builder creates its target
 * object once, in its constructor, and each setter writes a single field straight into that object
 * and returns the builder so calls can be chained. Any field never set stays null, and Gson's
 * default settings leave null fields out of the JSON.
 */
package com.freshchat.consumer.sdk.beans.reqres;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HaystackPayload {
    @SerializedName("meta")
    public Meta meta;

    /**
     * The list is stored as given, and each element serializes with the Event keys below.
     */
    @SerializedName("events")
    public List<Event> events;

    /**
     * All fields are Strings and are written to JSON exactly as set.
     */
    public static class Meta {
        @SerializedName("ua_n")
        public String userAgentName;

        @SerializedName("ua_v")
        public String userAgentVersion;

        @SerializedName("ua_os")
        public String userAgentOS;

        @SerializedName("ua_ov")
        public String userAgentOSVersion;

        @SerializedName("ua_c")
        public String userAgentConnectivity;

        @SerializedName("acc_id")
        public String accountId;

        @SerializedName("acc_region")
        public String accountRegion;

        @SerializedName("app_type")
        public String appType;

        @SerializedName("app_version")
        public String appVersion;

        @SerializedName("user_id")
        public String userId;

        public static class Builder {
            /**
             * Created once per builder, so every setter call on this builder changes this same
             * object.
             */
            private final Meta meta;
            public Builder() {
                meta = new Meta();
            }

            public Builder setUserAgentName(String userAgentName){
                meta.userAgentName = userAgentName;
                return this;
            }

            public Builder setUserAgentVersion(String userAgentVersion){
                meta.userAgentVersion = userAgentVersion;
                return this;
            }

            public Builder setUserAgentOS(String userAgentOS){
                meta.userAgentOS = userAgentOS;
                return this;
            }

            public Builder setUserAgentOSVersion(String userAgentOSVersion){
                meta.userAgentOSVersion = userAgentOSVersion;
                return this;
            }

            public Builder setUserAgentConnectivity(String userAgentConnectivity){
                meta.userAgentConnectivity = userAgentConnectivity;
                return this;
            }

            public Builder setAccountId(String accountId){
                meta.accountId = accountId;
                return this;
            }

            public Builder setAccountRegion(String accountRegion){
                meta.accountRegion = accountRegion;
                return this;
            }

            public Builder setAppType(String appType){
                meta.appType = appType;
                return this;
            }

            public Builder setAppVersion(String appVersion){
                meta.appVersion = appVersion;
                return this;
            }

            public Builder setUserId(String userId){
                meta.userId = userId;
                return this;
            }

            /**
             * Returns the builder's own instance rather than a copy, so a later setter on the same
             * builder also changes a Meta that was already returned, and calling build twice gives
             * one shared object.
             */
            public Meta build(){
                return meta;
            }
        }
    }

    public static class Event {
        /**
         * A boxed Long, so an event built without setTimestamp keeps null here and "e_ts" is left
         * out of the JSON instead of being sent as 0.
         */
        @SerializedName("e_ts")
        public Long timestamp;

        @SerializedName("message")
        public String message;

        @SerializedName("err_type")
        public String errorType;

        @SerializedName("err_stack")
        public String errorStackTrace;

        @SerializedName("err_msg")
        public String errorMessage;

        public static class Builder{
            private final Event event;

            public Builder(){
                event = new Event();
            }

            public Builder setTimestamp(Long timestamp) {
                event.timestamp = timestamp;
                return this;
            }

            public Builder setMessage(String message) {
                event.message = message;
                return this;
            }

            public Builder setErrorType(String errorType) {
                event.errorType = errorType;
                return this;
            }

            public Builder setErrorStackTrace(String errorStackTrace) {
                event.errorStackTrace = errorStackTrace;
                return this;
            }

            public Builder setErrorMessage(String errorMessage) {
                event.errorMessage = errorMessage;
                return this;
            }

            /**
             * Returns the same Event each time, so changes made after build show up in every
             * reference; a fresh Builder is needed for each separate event.
             */
            public Event build(){
                return event;
            }
        }
    }
}
