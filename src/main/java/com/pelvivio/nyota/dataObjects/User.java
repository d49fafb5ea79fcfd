/*
 * Holds one user setting, unexpectedDisconnectNotifications, which may be null.
 */
package com.pelvivio.nyota.dataObjects;

public final class User {

    public Boolean unexpectedDisconnectNotifications;
    public User() {}
}
