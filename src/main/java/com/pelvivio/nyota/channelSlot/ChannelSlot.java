/*
 * Declares the contract for a slot that holds a comms channel: it can connect and disconnect it,
 * track transmit and mute state, and report connection health. Only clearListeners and on must be
 * implemented. Every other method has a default that does nothing or returns a fixed answer, so an
 * implementation overrides just what it supports.
 */
package com.pelvivio.nyota.channelSlot;

import com.pelvivio.nyota.ConnectCallback;
import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.pelvivio.nyota.dataObjects.CommsChannel;

import java.util.Date;
import java.util.Map;
import java.util.function.Consumer;

public interface ChannelSlot {

    enum ConnectionState {
        CONNECTION_STATE_UNKNOWN,
        CONNECTION_STATE_GOOD,
        CONNECTION_STATE_POOR,
        CONNECTION_STATE_RECONNECTING,
        CONNECTION_STATE_DISCONNECTED
    }

    default CommsChannel getCommsChannel() {
        return null;
    }

    void clearListeners();

    /**
     * Registers a callback under an event name; each callback takes a string-keyed map of values.
     */
    void on(String eventName, Consumer<Map<String, Object>> callback);

    default void connect(ActiveCommsRepo activeCommsRepo, String deviceId, ConnectCallback callback) throws ActiveCommsRepo.ActiveCommsApiException {
    }

    default void disconnect() {
    }

    default void setCommsChannel(CommsChannel commsChannel) {
    }

    default boolean isEmpty() {
        return false;
    }

    default boolean channelMatches(CommsChannel otherCommsChannel) {
        return false;
    }

    /**
     * Defaults to true, so a slot that does not override this permits speaking.
     */
    default boolean canSpeak() {
        return true;
    }

    default void startTransmit() {
    }

    default void endTransmit() {
    }

    default boolean forceMuted() {
        return false;
    }

    default boolean isSilenced() {
        return false;
    }

    default void setSilenced(boolean mute) {
    }

    default ConnectionState getConnectionState() {
        return ConnectionState.CONNECTION_STATE_UNKNOWN;
    }

    default boolean isReconnecting() {
        return false;
    }

    default boolean isDisconnected() {
        return false;
    }

    default Date getLastDisconnect() {
        return null;
    }
}
