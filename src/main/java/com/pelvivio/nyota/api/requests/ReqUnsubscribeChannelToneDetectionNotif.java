/*
 * Payload for unsubscribing channels from tone detection, with a fixed subscription_type and
 * caller-supplied channel and tone id lists.
 */
package com.pelvivio.nyota.api.requests;

import java.util.ArrayList;

public final class ReqUnsubscribeChannelToneDetectionNotif {
    String subscription_type = "tone_detection";
    ArrayList<String> channel_ids;
    ArrayList<String> tone_ids;

    /**
     * The lists are stored as given, so later changes by the caller show up here.
     */
    public ReqUnsubscribeChannelToneDetectionNotif(ArrayList channel_ids, ArrayList tone_ids) {
        this.channel_ids = channel_ids;
        this.tone_ids = tone_ids;
    }
}
