/*
 * Response entry pairing a role string with the channel id it applies to.
 */
package com.pelvivio.nyota.api.responses;

public final class ResChannelRole {
    public String role;
    public String channelId;
}
