/*
 * Predicate over CommsMember objects, true when a member holds any role in one fixed channel and
 * may join channels, the same test as canJoinChannel.
 */
package com.pelvivio.nyota.dataObjects;

import java.util.function.Predicate;

public final class MemberHasRoleInChannel implements Predicate {

    private final CommsChannel channel;

    public MemberHasRoleInChannel(CommsChannel channel) {
        this.channel = channel;
    }

    @Override
    public boolean test(final Object object) {
        final CommsMember member = (CommsMember) object;
        return (member.channelRoleForChannel(this.channel.id) != null) && member.canJoinChannels;
    }

}
