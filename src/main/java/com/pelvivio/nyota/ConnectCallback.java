package com.pelvivio.nyota;

/**
 * Told the outcome of a channel slot's connection attempt (ChannelSlot.connect).
 */
@FunctionalInterface
public interface ConnectCallback {
    /**
     * connected is a Boolean: true once the slot has connected.
     */
    void onConnectResult(Object connected);
}
