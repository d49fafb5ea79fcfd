/*
 * Predicate over CommsMember objects testing whether a member may speak in one fixed channel.
 */
package com.pelvivio.nyota.dataObjects;

import java.util.function.Predicate;

public final class MemberCanSpeakInChannel implements Predicate {

    private final CommsChannel channel;

    public MemberCanSpeakInChannel(CommsChannel channel) {
        this.channel = channel;
    }

    @Override
    public boolean test(final Object object) {
        final CommsMember member = (CommsMember) object;
        final String channelID = this.channel.id;
        // canJoinChannel is checked first, so the role lookup runs only once a role entry exists.
        return member.canJoinChannel(channelID) && member.channelRoleForChannel(channelID).role.equals("speak_and_listen");
    }

}
