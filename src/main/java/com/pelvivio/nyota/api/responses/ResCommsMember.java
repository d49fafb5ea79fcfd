/*
 * Response model for a member, holding per-channel roles, join, notification and admin flags, and
 * linked account, accessor and user ids.
 */
package com.pelvivio.nyota.api.responses;

import java.util.ArrayList;

public final class ResCommsMember {
    public String id;
    public String name;
    public ArrayList<ResChannelRole> channelRoles;
    public boolean canJoinChannels;
    public String accountMemberId;
    public boolean chatMessageNotificationsEnabled;
    public boolean canReceiveNotifications;
    public int accessorId;
    public String userId;
    public boolean admin;
}
