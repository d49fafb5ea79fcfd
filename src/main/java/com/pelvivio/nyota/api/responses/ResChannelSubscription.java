/*
 * Response entry linking a member id to a subscription type string.
 */
package com.pelvivio.nyota.api.responses;

public final class ResChannelSubscription {
    public String memberId;
    public String type;
}
