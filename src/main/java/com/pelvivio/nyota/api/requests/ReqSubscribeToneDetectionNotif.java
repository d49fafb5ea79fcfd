/*
 * Request body carrying the list of tone ids to subscribe to, stored by reference.
 */
package com.pelvivio.nyota.api.requests;

import java.util.ArrayList;

public final class ReqSubscribeToneDetectionNotif {
    ArrayList<String> tone_ids;
    public ReqSubscribeToneDetectionNotif(ArrayList<String> tone_ids) {
        this.tone_ids = tone_ids;
    }
}
