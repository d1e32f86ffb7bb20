/*
 * Plain JUnit check, without Robolectric, that an AdSlot keeps its id and index, gets an instance
 * id different from another slot's, and reports isLoaded only in STATE_LOADED.
 */
package com.tencent.tbs.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdSlotTest {

    @Test
    public void newSlotKeepsItsIdAndIndexAndLoadsOnlyInLoadedState() {
        AdSlot slot = new AdSlot("slot-1", 3);
        AdSlot other = new AdSlot("slot-2", 0);

        assertEquals("slot-1", slot.getSlotId());
        assertEquals(3, slot.getIndex());
        assertNotEquals(slot.getInstanceId(), other.getInstanceId());
        assertFalse(slot.isLoaded());
        slot.setState(AdSlot.STATE_SHOWN);
        assertFalse(slot.isLoaded());
        slot.setState(AdSlot.STATE_LOADED);
        assertTrue(slot.isLoaded());
    }
}
