/*
 * Lists the states a channel's radio bridge link can be in.
 */
package com.pelvivio.nyota.dataObjects;

public enum RadioBridgeStatus
{
    CONNECTED,
    DISCONNECTED,
    UNKNOWN,
    NOT_LINKED_TO_BRIDGE
}
