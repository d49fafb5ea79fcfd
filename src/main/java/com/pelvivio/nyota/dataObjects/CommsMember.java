/*
 * Models one agency member and its per-channel roles, built either from a ResCommsMember response
 * or as a deep copy of another member. Channel access needs two things together: the member-wide
 * canJoinChannels flag and a ChannelRole entry for the channel, found by linear search over
 * channelRoles. The role list is the only mutable state; setChannelRoleForChannel edits it in
 * place, which is why the copy constructor clones each role rather than sharing the list.
 */
package com.pelvivio.nyota.dataObjects;

import com.pelvivio.nyota.api.responses.ResChannelRole;
import com.pelvivio.nyota.api.responses.ResCommsMember;

import java.util.ArrayList;

public final class CommsMember {

    public final String id;
    public final String name;
    public final int accessorId;
    public final String userId;
    public final boolean admin;
    public final boolean canJoinChannels;
    public final boolean canReceiveNotifications;
    public final boolean chatMessageNotificationsEnabled;
    public final ArrayList<ChannelRole> channelRoles;

    public CommsMember(ResCommsMember resCommsMember) {

        this.id = resCommsMember.id;
        this.name = resCommsMember.name;
        this.userId = resCommsMember.userId;
        this.accessorId = resCommsMember.accessorId;
        this.admin = resCommsMember.admin;
        this.canJoinChannels = resCommsMember.canJoinChannels;
        this.canReceiveNotifications = resCommsMember.canReceiveNotifications;
        this.chatMessageNotificationsEnabled = resCommsMember.chatMessageNotificationsEnabled;

        // A null role list from the response becomes an empty list, so lookups never iterate over
        // null.
        this.channelRoles = new ArrayList<>();
        if (resCommsMember.channelRoles != null) {
            for (ResChannelRole resChannelRole : resCommsMember.channelRoles) {
                ChannelRole channelRole = new ChannelRole();
                channelRole.channelId = resChannelRole.channelId;
                channelRole.role = resChannelRole.role;
                channelRoles.add(channelRole);
            }
        }
    }

    /**
     * Needs both the member-wide flag and a role entry; a role of any value, not only
     * speak_and_listen, is enough.
     */
    public boolean canJoinChannel(String channelId) {
        return canJoinChannels && channelRoleForChannel(channelId) != null;
    }

    /**
     * A member may speak in a channel it can join where its role is speak_and_listen.
     */
    public boolean canSpeakInChannel(String channelId) {
        // canJoinChannel runs first, so the role lookup here never returns null.
        return canJoinChannel(channelId) && "speak_and_listen".equals(channelRoleForChannel(channelId).role);
    }

    /**
     * Returns the first role whose channelId matches, or null when none does; each entry is
     * expected to have a non-null channelId.
     */
    public ChannelRole channelRoleForChannel(String channelId) {
        ChannelRole channelRole;
        for (Object object : channelRoles) {
            channelRole = (ChannelRole)object;
            if (channelRole.channelId.equals(channelId)) {
                return channelRole;
            }
        }
        return null;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CommsMember)) {
            return false;
        }
        CommsMember o = (CommsMember) other;
        // Members compare equal by id only.
        return this.id.equals(o.id);
    }

    /**
     * An existing entry keeps its object and only takes the incoming role; otherwise the incoming
     * object itself is appended, so later changes to it show in this member.
     */
    public void setChannelRoleForChannel(String channelId, ChannelRole incomingChannelRole) {
        for (Object object : this.channelRoles) {
            ChannelRole channelRole = (ChannelRole)object;
            if (channelRole.channelId.equals(channelId)) {
                channelRole.role = incomingChannelRole.role;
                return;
            }
        }
        channelRoles.add(incomingChannelRole);
    }

    /**
     * Copy constructor
     */

    public CommsMember(CommsMember member) {

        this.id = member.id;
        this.name = member.name;
        this.userId = member.userId;
        this.accessorId = member.accessorId;
        this.admin = member.admin;
        this.canJoinChannels = member.canJoinChannels;
        this.canReceiveNotifications = member.canReceiveNotifications;
        this.chatMessageNotificationsEnabled = member.chatMessageNotificationsEnabled;

        // Roles are copied one by one, so calling setChannelRoleForChannel on the copy leaves the
        // original's entries unchanged.
        this.channelRoles = new ArrayList<>();
        if (member.channelRoles != null) {
            for (Object object : member.channelRoles) {
                ChannelRole channelRole1 = (ChannelRole)object;
                ChannelRole channelRole2 = new ChannelRole();
                channelRole2.channelId = channelRole1.channelId;
                channelRole2.role = channelRole1.role;
                channelRoles.add(channelRole2);
            }
        }
    }
}
