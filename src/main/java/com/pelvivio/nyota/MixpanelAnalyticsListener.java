/*
 * Builds analytics events for channel, tone, playback and file actions and hands them to
 * analyticsConsumer. Each channel event first looks up the owning agency through activeCommsRepo
 * by channel id, and it is dropped without output when no agency is found. Property values are
 * strings: booleans become Yes/No and channel position becomes Top/Bottom. Events reach the
 * consumer only through sendCustomEvent, which wraps the event name and a copy of the properties
 * into one map and adds the agency id.
 */
package com.pelvivio.nyota;

import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.pelvivio.nyota.connection.ClientChannel.ClientChannelListener.MuteTrigger;
import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.dataObjects.FILE_TYPE;
import com.pelvivio.nyota.dataObjects.Tone;
import com.pelvivio.nyota.dataObjects.ToneSelection;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

public final class MixpanelAnalyticsListener {
    public final ActiveCommsRepo activeCommsRepo;
    /**
     * Receives each finished event map. While it is null, events are still built and then
     * discarded.
     */
    public Consumer<Object> analyticsConsumer;
    public MixpanelAnalyticsListener(ActiveCommsRepo activeCommsRepo) {
        this.activeCommsRepo = activeCommsRepo;
    }

    /**
     * Maps by enum position, not by constant name. Ordinals 1 to 4 give Photo, Video, Audio and
     * File, and ordinal 0 or any ordinal above 4 gives Text, so reordering the FILE_TYPE constants
     * changes the labels.
     */
    public static String analyticsFileTypeFromFileType(FILE_TYPE fileType) {
        switch (fileType.ordinal()) {
            case 1:
                return "Photo";
            case 2:
                return "Video";
            case 3:
                return "Audio";
            case 4:
                return "File";
            default:
                return "Text";
        }
    }

    public static void setBooleanProp(HashMap<String, String> map, String propName, boolean value) {
        map.put(propName, value ? "Yes" : "No");
    }

    public static void setChannelLocation(HashMap<String, String> map, boolean channelOnTop) {
        map.put("Channel Location", channelOnTop ? "Top" : "Bottom");
    }

    public final void sendChannelSelectedEvent(CommsChannel channel, boolean channelOnTop, int type) {
        String id = channel.id;
        // The agency supplies the agency property, so a channel with no known agency produces no
        // event.
        Optional<CommsAgency> optionalAgency = activeCommsRepo.getAgencyByChannelId(id);

        if (!optionalAgency.isPresent()) {
            return;
        }

        HashMap<String, String> props = new HashMap<>();
        props.put("Channel Name", channel.name);
        setChannelLocation(props, channelOnTop);

        // Type 3 sends no Workflow property, 1 sends Add Channel and 2 sends Slot Tap. Any other
        // value throws NullPointerException before anything is sent.
        if (type != 3) {
            String typeName = "";
            switch (type) {
                case 1:
                    typeName = "Add Channel";
                    break;
                case 2:
                    typeName = "Slot Tap";
                    break;
                default:
                    throw new NullPointerException();
            }
            props.put("Workflow", typeName);
        }

        sendCustomEvent("Comms/ROIP/Transmission/ChannelSelected", props, optionalAgency.get());
    }

    public final void sendChannelUnmutedEvent(CommsChannel channel, MuteTrigger entryPoint, boolean channelOnTop) {
        String id = channel.id;
        Optional<CommsAgency> optionalAgency = activeCommsRepo.getAgencyByChannelId(id);

        if (!optionalAgency.isPresent()) {
            return;
        }

        HashMap<String, String> props = new HashMap<>();
        // Trigger holds the MuteTrigger constant's name exactly as declared in the enum.
        props.put("Trigger", entryPoint.name());
        props.put("Channel Name", channel.name);
        setChannelLocation(props, channelOnTop);

        sendCustomEvent("Comms/ROIP/Transmission/ChannelUnmuted", props, optionalAgency.get());
    }

    /**
     * A channel was muted by the user; reports whether a tone or an alert could unmute it again.
     */
    public final void sendChannelMutedEvent(CommsChannel channel, boolean tonesEnabled, boolean alertUnmutingEnabled, boolean channelOnTop) {
        Optional<CommsAgency> optionalAgency = activeCommsRepo.getAgencyByChannelId(channel.id);
        if (!optionalAgency.isPresent()) {
            return;
        }
        HashMap<String, String> props = new HashMap<>();
        props.put("Channel Name", channel.name);
        setBooleanProp(props, "Tone Unmuting Enabled", tonesEnabled);
        setBooleanProp(props, "Alert Unmuting Enabled", alertUnmutingEnabled);
        setChannelLocation(props, channelOnTop);
        sendCustomEvent("Comms/ROIP/Transmission/ChannelMuted", props, optionalAgency.get());
    }

    /**
     * A channel has stayed connected for a minute.
     */
    public final void sendPersistedConnectionEvent(CommsChannel channel) {
        Optional<CommsAgency> optionalAgency = activeCommsRepo.getAgencyByChannelId(channel.id);
        if (!optionalAgency.isPresent()) {
            return;
        }
        HashMap<String, String> props = new HashMap<>();
        props.put("Channel Name", channel.name);
        sendCustomEvent("Comms/ROIP/Channel/PersistedConnection", props, optionalAgency.get());
    }

    /**
     * A transmission from another member ended; durationSeconds is reported with two decimals.
     */
    public final void sendTransmissionReceivedEvent(CommsChannel channel, boolean muted, double durationSeconds, boolean channelOnTop) {
        Optional<CommsAgency> optionalAgency = activeCommsRepo.getAgencyByChannelId(channel.id);
        if (!optionalAgency.isPresent()) {
            return;
        }
        HashMap<String, String> props = new HashMap<>();
        props.put("Channel State", muted ? "Muted" : "Unmuted");
        // Locale.US keeps the decimal separator a dot on every device, so 3.456 seconds becomes
        // "3.46".
        props.put("Transmission Length in Seconds", String.format(Locale.US, "%.2f", durationSeconds));
        props.put("Channel Name", channel.name);
        // Any bridge status other than NOT_LINKED_TO_BRIDGE is reported as Radio.
        props.put("Channel Type", channel.activeBridgeStatus == com.pelvivio.nyota.dataObjects.ActiveBridgeStatus.NOT_LINKED_TO_BRIDGE ? "Virtual" : "Radio");
        setChannelLocation(props, channelOnTop);
        sendCustomEvent("Comms/ROIP/Transmission/TransmissionReceived", props, optionalAgency.get());
    }

    /**
     * A tone was detected on the channel; tone name and frequencies are "(Unknown)" when the
     * channel has no selection for it or the agency does not know the tone.
     */
    public final void sendToneDetectedEventFor(CommsChannel channel, Optional<ToneSelection> selection, boolean mutedBefore, boolean mutedAfter, boolean channelOnTop) {
        Optional<CommsAgency> optionalAgency = activeCommsRepo.getAgencyByChannelId(channel.id);
        if (!optionalAgency.isPresent()) {
            return;
        }
        String toneName = "(Unknown)";
        String toneFrequencies = "(Unknown)";
        boolean toneEnabled = false;
        // With no selection, Tone Enabled is No and both tone fields stay "(Unknown)".
        if (selection.isPresent()) {
            toneEnabled = selection.get().enabled;
            // The first agency tone whose id equals the selected toneId is used, and its
            // frequencies are joined with a slash, frequencyA first. If no tone matches, the name
            // and frequencies stay "(Unknown)", but Tone Enabled still follows the selection.
            for (Tone tone : optionalAgency.get().tones) {
                if (tone.id.equals(selection.get().toneId)) {
                    toneName = tone.name;
                    toneFrequencies = tone.frequencyA + "/" + tone.frequencyB;
                    break;
                }
            }
        }
        HashMap<String, String> props = new HashMap<>();
        props.put("Channel State Before", mutedBefore ? "Muted" : "Unmuted");
        props.put("Channel State After", mutedAfter ? "Muted" : "Unmuted");
        setBooleanProp(props, "Tone Enabled", toneEnabled);
        props.put("Tone Name", toneName);
        props.put("Tone Frequencies", toneFrequencies);
        props.put("Channel Name", channel.name);
        setChannelLocation(props, channelOnTop);
        sendCustomEvent("Comms/ROIP/ToneDetection/ToneReceived", props, optionalAgency.get());
    }

    /**
     * Builds a map of the form {name: event, props: copy}, so the caller's map is left unchanged.
     * An agency entry already in props wins over the agency's accountAgencyId, and a null agency
     * adds no agency property.
     */
    public final void sendCustomEvent(String event, Map<String, String> props, CommsAgency agency) {
        HashMap<String, Object> evt = new HashMap<>();
        HashMap<String, String> newProps = new HashMap<>(props);

        if (agency != null && !props.containsKey("agency")) {
            newProps.put("agency", agency.accountAgencyId);
        }
        evt.put("name", event);
        evt.put("props", newProps);

        if (analyticsConsumer != null) analyticsConsumer.accept(evt);
    }

    public final void sendForceMutedEvent(CommsChannel channel) {
        String id = channel.id;
        Optional<CommsAgency> agencyOptional = activeCommsRepo.getAgencyByChannelId(id);

        if (!agencyOptional.isPresent()) {
            return;
        }
        HashMap<String, String> props = new HashMap<>();

        props.put("Channel Name", channel.name);

        sendCustomEvent("Comms/ROIP/Transmission/ForceMuted", props, agencyOptional.get());
    }

    public final void sendForceUnmutedEvent(CommsChannel channel) {
        String channelId = channel.id;
        Optional<CommsAgency> agencyOptional = activeCommsRepo.getAgencyByChannelId(channelId);

        if (!agencyOptional.isPresent()) {
            return;
        }
        HashMap<String, String> props = new HashMap<>();

        props.put("Channel Name", channel.name);

        sendCustomEvent("Comms/ROIP/Transmission/MemberUnmuted", props, agencyOptional.get());
    }

    public final void sendMessageTooLargeEvent(FILE_TYPE fileType, String mbSize, CommsAgency agency) {
        HashMap<String, String> props = new HashMap<>();

        String analyticsFileType = analyticsFileTypeFromFileType(fileType);
        props.put("Type", analyticsFileType);

        // Size is the given text plus a unit, so "12.5" becomes "12.5 MB". No number formatting is
        // done here.
        mbSize = mbSize.concat(" MB");
        props.put("Size", mbSize);

        // The agency may be null here, and then the event carries no agency property.
        sendCustomEvent("Comms IH Heavy File", props, agency);
    }

    public final void sendOverlayExpansionEvent(boolean expanded) {
        HashMap<String, String> props = new HashMap<>();

        setBooleanProp(props, "Expanded", expanded);

        // No agency applies to the overlay, so null is passed and the event has no agency
        // property.
        sendCustomEvent("Comms/ROIP/Interface/OverlayExpansion", props, null);
    }

    public final void sendQuickPlaybackEvent(CommsChannel channel, boolean playing, String overlayState) {
        String channelId = channel.id;
        Optional<CommsAgency> agencyOptional = activeCommsRepo.getAgencyByChannelId(channelId);

        if (!agencyOptional.isPresent()) {
            return;
        }
        HashMap<String, String> props = new HashMap<>();

        String playback = playing ? "Played" : "Stopped";
        props.put("Status", playback);

        // overlayState is sent exactly as given.
        props.put("Overlay State", overlayState);

        props.put("Channel Name", channel.name);

        sendCustomEvent("Comms/ROIP/Transmission/QPB", props, agencyOptional.get());
    }

}
