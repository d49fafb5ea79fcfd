/*
 * Request body subscribing to the given channel ids, with subscription_type preset to
 * "channel_activity" for every instance.
 */
package com.pelvivio.nyota.api.requests;

import java.util.ArrayList;

public final class ReqSubscribeChannelActivityNotif {
    ArrayList<String> channel_ids;
    String subscription_type = "channel_activity";
    public ReqSubscribeChannelActivityNotif(ArrayList<String> channelIds) {
        channel_ids = channelIds;
    }
}
