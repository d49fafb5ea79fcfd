/*
 * Holds the id of a member subscribed to a tone.
 */
package com.pelvivio.nyota.api.responses;

public final class ResToneSubscription {
    public String memberId;
}
