/*
 * Builds the app-side model of one agency from a ResCommsAgency response, converting bridge
 * configurations, members, tones and channels into local objects in that order. The order matters:
 * tones and this user's member record must exist before channels are built, because each channel
 * copies that member id and, when linked to a bridge, gets one ToneSelection per tone. Per-device
 * switches for tone selections and alert unmuting are read from SharedPreferences while the
 * channels are built. The lookup methods then filter channels and members with
 * CommsMember.canJoinChannel.
 */
package com.pelvivio.nyota.dataObjects;

import android.content.SharedPreferences;

import com.pelvivio.nyota.api.responses.ResCommsAgency;
import com.pelvivio.nyota.api.responses.ResCommsChannel;
import com.pelvivio.nyota.api.responses.ResCommsMember;
import com.pelvivio.nyota.api.responses.ResRadioBridgeConfiguration;
import com.pelvivio.nyota.api.responses.ResTone;
import com.pelvivio.nyota.api.responses.ResToneSubscription;

import java.util.ArrayList;
import java.util.Date;
import java.util.stream.Collectors;

/**
 * Class for modeling an agency
 */
public final class CommsAgency {
    public final String id;
    public final String name;
    public final String accountAgencyId;
    public final ArrayList<CommsChannel> channels;
    public final ArrayList<Tone> tones;
    public final ArrayList<CommsMember> members;
    public CommsMember myMember;
    public final ArrayList<RadioBridgeConfiguration> radioBridgeConfigurations;
    public final ArrayList<String> radioBridgeEventSubscribers;
    public final ArrayList<String> featureFlags;

    /**
     * myUserId picks this user's member record; sharedPreferences is only read here, through
     * getBoolean, and never written.
     */
    public CommsAgency(ResCommsAgency resAgency, String myUserId, SharedPreferences sharedPreferences) {

        id = resAgency.id;
        name = resAgency.name;
        accountAgencyId = resAgency.accountAgencyId;
        radioBridgeEventSubscribers = resAgency.radioBridgeEventSubscribers;
        featureFlags = resAgency.featureFlags;

        // Load the radio bridge configurations

        radioBridgeConfigurations = new ArrayList<>();
        // A missing list yields an empty configuration list rather than null; members and tones
        // follow the same pattern.
        if (resAgency.radioBridgeConfigurations != null) {
            for (ResRadioBridgeConfiguration resRadioBridgeConfiguration : resAgency.radioBridgeConfigurations) {
                // Configurations flagged invalid are dropped here, so the later bridge-link check
                // on channels only sees valid ones.
                if (resRadioBridgeConfiguration.valid) {
                    RadioBridgeConfiguration radioBridgeConfiguration = new RadioBridgeConfiguration();
                    radioBridgeConfiguration.id = resRadioBridgeConfiguration.id;
                    radioBridgeConfiguration.name = resRadioBridgeConfiguration.name;
                    radioBridgeConfiguration.input1 = new Input(resRadioBridgeConfiguration.input1);
                    radioBridgeConfiguration.input2 = new Input(resRadioBridgeConfiguration.input2);
                    radioBridgeConfiguration.valid = resRadioBridgeConfiguration.valid;
                    radioBridgeConfigurations.add(radioBridgeConfiguration);
                }
            }
        }

        // Load the members

        members = new ArrayList<>();
        if (resAgency.members != null) {
            for (ResCommsMember resCommsMember : resAgency.members) {
                members.add(new CommsMember(resCommsMember));
            }
        }

        // Load my member record

        myMember = null;
        // Linear search keeps the first member whose userId equals myUserId; members without a
        // userId are skipped, and if none match (including when myUserId is null) myMember stays
        // null.
        for (Object object : members) {
            CommsMember member = (CommsMember)object;
            if (member.userId != null && member.userId.equals(myUserId)) {
                myMember = member;
                break;
            }
        }
        // Copied into every tone and channel; null when this user has no member record in the
        // agency.
        String myMemberId = null;
        if (myMember != null) {
            myMemberId = myMember.id;
        }

        // Load the tones

        tones = new ArrayList<>();
        if (resAgency.tones != null) {
            for (ResTone resTone : resAgency.tones) {
                Tone tone = new Tone();
                tone.toneSubscriptions = new ArrayList<>();
                tone.id = resTone.id;
                tone.name = resTone.name;
                tone.frequencyA = resTone.frequencyA;
                tone.frequencyB = resTone.frequencyB;
                // Each tone carries this user's member id and the agency name, so it can be
                // matched or shown without a reference back to the agency.
                tone.myMemberId = myMemberId;
                tone.agencyName = name;
                if (resTone.toneSubscriptions != null) {
                    for (ResToneSubscription resToneSubscription : resTone.toneSubscriptions) {
                        ToneSubscription toneSubscription = new ToneSubscription();
                        toneSubscription.memberId = resToneSubscription.memberId;
                        tone.toneSubscriptions.add(toneSubscription);
                    }
                }
                tones.add(tone);
            }
        }

        // Load the channels

        channels = new ArrayList<>();
        if (resAgency.channels != null) {
            for (ResCommsChannel resChannel : resAgency.channels) {
                // True when either input of any kept configuration names this channel; && binds
                // tighter than ||, so the test reads (input1 matches) or (input2 matches).
                boolean isLinkedToBridgeChannel = radioBridgeConfigurations.stream().anyMatch(configuration -> {
                    return (configuration.input1.channelId != null)
                                    && configuration.input1.channelId.equals(resChannel.id)
                                    || (configuration.input2.channelId != null)
                                    && configuration.input2.channelId.equals(resChannel.id);
                });

                CommsChannel channel = new CommsChannel();
                channel.isPinned = false;
                channel.isSelected = false;
                channel.toneSelections = new ArrayList<>();
                channel.id = resChannel.id;
                channel.name = resChannel.name;
                channel.roomId = resChannel.roomId;
                new Date(resChannel.created.getTime());
                channel.agencyName = name;
                // Bridge-linked channels start as UNKNOWN; all others are marked
                // NOT_LINKED_TO_BRIDGE.
                channel.activeBridgeStatus = isLinkedToBridgeChannel
                        ? ActiveBridgeStatus.UNKNOWN
                        : ActiveBridgeStatus.NOT_LINKED_TO_BRIDGE;
                channel.agencyId = id;
                // Each ResChannelSubscription is copied field by field into a new
                // ChannelSubscription and collected into an ArrayList.
                channel.channelSubscriptions = resChannel.channelSubscriptions.stream()
                        .map(resChannelSubscription -> {
                            ChannelSubscription channelSubscription = new ChannelSubscription();
                            channelSubscription.memberId = resChannelSubscription.memberId;
                            channelSubscription.type = resChannelSubscription.type;
                            return channelSubscription;
                        })
                        .collect(Collectors.toCollection(ArrayList::new));
                channel.myMemberId = myMemberId;

                // Tone selections are only offered on channels linked to a radio bridge
                if (isLinkedToBridgeChannel) {
                    // One selection per agency tone, in tone order; for example 3 tones give 3
                    // selections on a linked channel and none on an unlinked one.
                    for (Tone tone : tones) {
                        ToneSelection toneSelection = new ToneSelection();
                        toneSelection.toneId = tone.id;
                        toneSelection.channelId = channel.id;
                        toneSelection.name = tone.name;
                        // The preference key is toneId, a semicolon, then channelId, e.g. tone
                        // "t1" on channel "c9" reads "t1;c9"; an unset key means disabled.
                        toneSelection.enabled = sharedPreferences.getBoolean(toneSelection.toneId + ";" + toneSelection.channelId, false);
                        channel.toneSelections.add(toneSelection);
                    }
                }
                // Alert unmuting uses the key channelId + ";AlertUnmuting", e.g.
                // "c9;AlertUnmuting", and defaults to false for every channel, linked or not.
                channel.alertUnmutingEnabled = sharedPreferences.getBoolean(channel.id + ";AlertUnmuting", false);
                channels.add(channel);
            }
        }
    }

    /**
     * Returns a new list of the channels this user's member may join, in channel order; it is
     * empty when the user has no member record.
     */
    public ArrayList<CommsChannel> channelsCanJoin() {
        ArrayList<CommsChannel> channelsCanJoin = new ArrayList<>();
        if (myMember != null) {
            for (Object object1 : channels) {
                CommsChannel channel = (CommsChannel)object1;
                if (myMember.canJoinChannel(channel.id)) {
                    channelsCanJoin.add(channel);
                }
            }
        }
        return channelsCanJoin;
    }

    /**
     * The members that hold a role in the channel and may join channels, in member order.
     */
    public ArrayList<CommsMember> validMembersWithAnyRoleInChannel(CommsChannel channel) {
        ArrayList<CommsMember> valid = new ArrayList<>();
        for (CommsMember member : members) {
            // Same condition as MemberHasRoleInChannel: the member's canJoinChannels flag plus a
            // role entry for this channel.
            if (member.canJoinChannel(channel.id)) {
                valid.add(member);
            }
        }
        return valid;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CommsAgency)) {
            return false;
        }
        CommsAgency o = (CommsAgency) other;
        // Agencies are equal when their ids match, whatever their loaded contents; id is expected
        // to be non-null.
        return id.equals(o.id);
    }

    /**
     * True only when featureFlags contains the exact string "IncidentHub"; a missing list counts
     * as no flags.
     */
    public boolean hasFlag() {
        if (this.featureFlags == null) {
            return false;
        }
        return this.featureFlags.contains("IncidentHub");
    }
}
