/*
 * Plain holder pairing a member id with a subscription type string.
 */
package com.pelvivio.nyota.dataObjects;

@SuppressWarnings("NullableProblems")
public final class ChannelSubscription {

    public String memberId;
    public String type;
}
