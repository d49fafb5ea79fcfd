/*
 * Pairs a channel id with a role. The two-argument constructor accepts only "speak_and_listen" or
 * "listen_only" and throws InvalidParameterException for any other role string. The no-argument
 * constructor sets nothing. equals treats two instances as equal when both the channel id and the
 * role strings match by value.
 */
package com.pelvivio.nyota.dataObjects;

import androidx.annotation.NonNull;

import java.security.InvalidParameterException;

public final class ChannelRole {

    @NonNull public String channelId;
    @NonNull public String role;

    public ChannelRole(@NonNull String channelId, @NonNull String role) {
        this.channelId = channelId;
        // Calls equals on role, so a null role throws NullPointerException before this check.
        if (role.equals("speak_and_listen") || role.equals("listen_only")) {
            this.role = role;
        } else {
            throw new InvalidParameterException("Cannot create ChannelRole with role '" + role + "'");
        }
    }

    public ChannelRole() {}

    @Override public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ChannelRole)) return false;
        ChannelRole cr = (ChannelRole) other;
        return (this.channelId.equals(cr.channelId) && this.role.equals(cr.role));
    }
}
