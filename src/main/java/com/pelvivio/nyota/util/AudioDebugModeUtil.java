/*
 * Builds a fixed list of five CommsChannel objects with room ids 0 through 4, each named after one
 * test pattern and all grouped under the agency name "Audio Debug Mode".
 */
package com.pelvivio.nyota.util;

import com.pelvivio.nyota.dataObjects.CommsChannel;

import java.util.ArrayList;

public final class AudioDebugModeUtil {

    public static ArrayList<CommsChannel> channels() {
        ArrayList<CommsChannel> channels = new ArrayList<>();

        channels.add(new AudioDebugChannel(0, "Perfect"));
        channels.add(new AudioDebugChannel(1, "Bursty"));
        channels.add(new AudioDebugChannel(2, "Delayed"));
        channels.add(new AudioDebugChannel(3, "Random"));
        channels.add(new AudioDebugChannel(4, "SeeSaw"));

        return channels;
    }

    public static final class AudioDebugChannel extends CommsChannel {

        public AudioDebugChannel(
                int roomId,
                String channelName) {
            // The channel name fills both constructor arguments; roomId and agencyName are then
            // set directly on fields inherited from CommsChannel.
            super(channelName, channelName);
            this.roomId   = roomId;
            agencyName    = "Audio Debug Mode";
        }
    }
}
