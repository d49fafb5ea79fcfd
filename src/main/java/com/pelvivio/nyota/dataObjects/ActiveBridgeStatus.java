/*
 * The four link states of an active bridge, including not being linked to one.
 */
package com.pelvivio.nyota.dataObjects;

public enum ActiveBridgeStatus {
    CONNECTED,
    DISCONNECTED,
    UNKNOWN,
    NOT_LINKED_TO_BRIDGE,
}
