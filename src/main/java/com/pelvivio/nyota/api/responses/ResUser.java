/*
 * A user id and the boxed unexpected disconnect notification setting, null when absent.
 */
package com.pelvivio.nyota.api.responses;

public final class ResUser {
    public String id;
    public Boolean unexpectedDisconnectNotifications;
}
