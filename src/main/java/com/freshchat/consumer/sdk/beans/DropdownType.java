/*
 * Defines two dropdown selection modes: single choice or multiple choices.
 */
package com.freshchat.consumer.sdk.beans;

public enum DropdownType{
    SINGLE_SELECT,
    MULTI_SELECT,
}
