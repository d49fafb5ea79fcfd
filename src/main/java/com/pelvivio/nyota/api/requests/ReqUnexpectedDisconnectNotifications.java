/*
 * Request body with one boxed enabled flag, null until the caller sets it.
 */
package com.pelvivio.nyota.api.requests;

public final class ReqUnexpectedDisconnectNotifications {
    public Boolean enabled;
}
