/*
 * Keeps two lists in one shared instance: option fragments and checked-button fragments. Callers
 * get the instance, replace or append to the option list, add or remove checked entries one at a
 * time, and clear either list or both. Lists are stored and returned by reference, so the caller
 * and this holder share the same list objects.
 */
package com.freshchat.consumer.sdk.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.beans.fragment.MultiSelectCheckedButtonFragment;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectButtonsRepository {

    /**
     * Volatile so that, with the double-checked locking below, a thread that reads a non-null
     * value also sees a fully built instance.
     */
    private static volatile MultiSelectButtonsRepository INSTANCE;

    public static MultiSelectButtonsRepository getInstance() {
        if (INSTANCE == null) {
            synchronized (MultiSelectButtonsRepository.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (INSTANCE == null) {
                    INSTANCE = new MultiSelectButtonsRepository();
                }
            }
        }
        return INSTANCE;
    }

    private List<MultiSelectCheckedButtonFragment> selectedButtons = new ArrayList<>();
    private List<MessageFragment> multiSelectButtons = new ArrayList<>();

    /**
     * A null argument is stored as an empty list.
     */
    public void setMultiSelectButtons(
            @Nullable List<MessageFragment> messageFragments
    ) {
        multiSelectButtons = messageFragments != null ? messageFragments : new ArrayList<>();
    }

    @NonNull
    public List<MessageFragment> getMultiSelectButtons() {
        return multiSelectButtons;
    }

    public void setSelectedButtons(
            @NonNull List<MultiSelectCheckedButtonFragment> multiSelectButtonFragments
    ) {
        // Stores the given list itself, so later adds and removes here also change the caller's
        // list.
        selectedButtons = multiSelectButtonFragments;
    }

    @NonNull
    public List<MultiSelectCheckedButtonFragment> getSelectedButtons() {
        return selectedButtons;
    }

    public void addAllMultiSelectButtons(
            @NonNull List<MessageFragment> optionFragments
    ) {
        this.multiSelectButtons.addAll(optionFragments);
    }

    public void addSelectedButtons(
            @NonNull MultiSelectCheckedButtonFragment multiSelectCheckedButtonFragment
    ) {
        selectedButtons.add(multiSelectCheckedButtonFragment);
    }

    public void removeSelectedButtons(
            @NonNull MultiSelectCheckedButtonFragment multiSelectCheckedButtonFragment
    ) {
        // remove(Object) drops only the first equal entry and does nothing if none matches.
        selectedButtons.remove(multiSelectCheckedButtonFragment);
    }

    public void clearAllList() {
        multiSelectButtons.clear();
        selectedButtons.clear();
    }

    public void clearMultiSelectButtonsList() {
        multiSelectButtons.clear();
    }

    public void clearSelectedButtons() {
        selectedButtons.clear();
    }
}
