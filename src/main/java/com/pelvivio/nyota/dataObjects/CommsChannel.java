/*
 * Holds one channel's display and per-user state; CommsAgency fills it through the no-argument
 * constructor, while the two-argument constructor builds a standalone channel with defaults.
 */
package com.pelvivio.nyota.dataObjects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class for modeling a channel
 */
public class CommsChannel {
    public String id;
    public String name;
    public int roomId;
    public List<ChannelSubscription> channelSubscriptions;
    public String agencyName;
    public boolean isPinned;

    public ActiveBridgeStatus activeBridgeStatus;
    public ArrayList<ToneSelection> toneSelections;
    public boolean isSelected;

    public String agencyId;

    public String myMemberId;
    public boolean alertUnmutingEnabled;

    /**
     * Sets defaults: not pinned, not selected, not linked to a bridge, alert unmuting off, and
     * empty tone-selection and subscription lists.
     */
    public CommsChannel(String id, String name) {
        this.isPinned = false;
        this.activeBridgeStatus = ActiveBridgeStatus.NOT_LINKED_TO_BRIDGE;
        this.toneSelections = new ArrayList<>();
        this.isSelected = false;
        this.alertUnmutingEnabled = false;
        this.id = id;
        this.name = name;
        this.channelSubscriptions = new ArrayList<ChannelSubscription>();
        Date created = new Date();
    }

    /**
     * Leaves every field at its Java default (null lists and null status), so the caller must
     * assign them.
     */
    public CommsChannel() {
    }
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CommsChannel)) {
            return false;
        }
        CommsChannel o = (CommsChannel) other;
        // Equality uses id only.
        return id.equals(o.id);
    }

}
