package com.tencent.tbs.ad;

/**
 * Listener kept by an AdSlot.
 */
public interface AdSlotListener {
}
