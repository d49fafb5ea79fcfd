/*
 * Request body carrying a single allow flag, fixed at construction.
 */
package com.pelvivio.nyota.api.requests;

public final class ReqUpdateCanReceiveNotifications {
    boolean allow;

    public ReqUpdateCanReceiveNotifications(boolean allow) {
        this.allow = allow;
    }
}
