/*
 * A channel with its name, scope, creation time, room number and member subscriptions.
 */
package com.pelvivio.nyota.api.responses;

import java.util.ArrayList;
import java.util.Date;

public final class ResCommsChannel {
    public String id;
    public String name;
    public String scope;
    public Date created;
    public int roomId;
    public ArrayList<ResChannelSubscription> channelSubscriptions;
}
