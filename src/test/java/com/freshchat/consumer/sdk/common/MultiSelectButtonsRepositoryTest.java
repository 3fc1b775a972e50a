/*
 * Checks the shared MultiSelectButtonsRepository: getInstance returns one object, selected buttons
 * can be added and removed, and clearAllList empties both the selected list and the full button
 * list.
 */
package com.freshchat.consumer.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.beans.fragment.MultiSelectCheckedButtonFragment;

import org.junit.Test;

import java.util.Arrays;

public class MultiSelectButtonsRepositoryTest {

    @Test
    public void checkedButtonsAreAddedRemovedAndCleared() {
        MultiSelectButtonsRepository repository = MultiSelectButtonsRepository.getInstance();
        assertSame(repository, MultiSelectButtonsRepository.getInstance());
        MultiSelectCheckedButtonFragment first = new MultiSelectCheckedButtonFragment();
        MultiSelectCheckedButtonFragment second = new MultiSelectCheckedButtonFragment();
        repository.addAllMultiSelectButtons(Arrays.asList(new MessageFragment(), new MessageFragment()));
        repository.addSelectedButtons(first);
        repository.addSelectedButtons(second);

        repository.removeSelectedButtons(first);
        // Removing a fragment that was not added leaves the list as it was, so only second
        // remains.
        repository.removeSelectedButtons(new MultiSelectCheckedButtonFragment());
        assertEquals(Arrays.asList(second), repository.getSelectedButtons());

        // Setting the button list to null and then clearing still yields empty lists rather than
        // null.
        repository.setMultiSelectButtons(null);
        repository.clearAllList();
        assertTrue(repository.getSelectedButtons().isEmpty());
        assertTrue(repository.getMultiSelectButtons().isEmpty());
    }
}
