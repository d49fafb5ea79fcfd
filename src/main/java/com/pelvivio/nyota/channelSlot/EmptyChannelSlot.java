/*
 * Stands in for a slot with no channel: it always reports empty, ignores handlers and silencing,
 * and returns a blank channel.
 */
package com.pelvivio.nyota.channelSlot;

import com.pelvivio.nyota.dataObjects.CommsChannel;

import java.util.Map;
import java.util.function.Consumer;

public final class EmptyChannelSlot implements ChannelSlot {
    public final CommsChannel commsChannel = new CommsChannel("", "");

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void on(String channelUpdateSignal, Consumer<Map<String, Object>> handler) {
        // Do nothing
    }

    @Override
    public CommsChannel getCommsChannel() {
        return commsChannel;
    }

    @Override
    public void setSilenced(boolean silenced) {
        // Do nothing
    }

    @Override
    public void clearListeners() {

    }

    /**
     * Matches any target whose id is empty; a null target throws.
     */
    @Override
    public boolean channelMatches(CommsChannel target) {
        return target.id.isEmpty();
    }
}
