/*
 * Records that one member, by id, subscribes to a tone.
 */
package com.pelvivio.nyota.dataObjects;

public final class ToneSubscription {
    public String memberId;
}
