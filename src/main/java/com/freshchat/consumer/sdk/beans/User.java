package com.freshchat.consumer.sdk.beans;

/**
 * The user that the web widget created or restored; field names are the page's JSON names.
 */
public class User {

    private String alias;
    private String restoreId;

    public String getAlias() {
        return alias;
    }

    public String getRestoreId() {
        return restoreId;
    }
}
