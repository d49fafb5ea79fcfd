/*
 * Buffers the incoming audio items of one transmission and plays them out at a fixed pace through
 * a ClientChannel. addItem puts items into a PriorityBlockingQueue ordered by their compareTo and
 * starts a Timer when none is running. ReleaseTask then takes the head on every tick, plays its
 * PCM and reports the volume. When a tick leaves the queue empty, the timer stops, the queue
 * removes itself from the channel's buffers under key, and the transmission's length is reported.
 * The caller and the timer thread share releaseTimer, and both methods that change it are
 * synchronized.
 */
package com.pelvivio.nyota;

import com.pelvivio.nyota.connection.ClientChannel;
import com.pelvivio.nyota.connection.RtcpHandler;
import com.pelvivio.nyota.dataObjects.ActiveBridgeStatus;
import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.dataObjects.CommsChannel;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class TimedReleasePriorityBlockingQueue<T extends Comparable<Object>> {
    // Counts how many instances of this class have been created
    // So comparing the counts when debugging is sometimes helpful
    public static final AtomicInteger idCounter = new AtomicInteger(0);
    /**
     * Items added within the first 50 ms are sorted together before anything is played.
     */
    public final int initialReleaseDelayMS = 50;
    public final int sequentialReleaseDelayMS = 20;
    public final PriorityBlockingQueue<T> priorityQueue = new PriorityBlockingQueue<>(10);
    public Timer releaseTimer;
    public final ClientChannel listener;
    /**
     * Identifies this transmission in the channel's rtpBuffers and transmissionStartMap.
     */
    public final long key;

    public TimedReleasePriorityBlockingQueue(long key, ClientChannel listener) {
        idCounter.getAndIncrement();
        this.listener = listener;
        this.key = key;
    }

    /**
     * Told about each released item and about the queue running empty.
     */
    public interface QueueListener<T> {
        void onItemReleased(T item);

        void onQueueEmpty(long id);
    }

    /**
     * Queues an item and starts releasing if the queue is not releasing yet. The first release
     * comes after initialReleaseDelayMS, then one every sequentialReleaseDelayMS.
     */
    public synchronized void addItem(T item) {
        priorityQueue.add(item);
        // A null timer means nothing is releasing. A cancelled java.util.Timer cannot take new
        // tasks, so a fresh one is made each time releasing restarts.
        if (releaseTimer == null) {
            releaseTimer = new Timer();
            // schedule with a period runs at a fixed delay: the first run comes after 50 ms, then
            // each run about 20 ms after the previous one.
            releaseTimer.schedule(new ReleaseTask(), initialReleaseDelayMS, sequentialReleaseDelayMS);
        }
    }

    /**
     * Synchronized with addItem, so an item added around the empty check either keeps the current
     * timer or starts a new one once this one is cleared.
     */
    private synchronized boolean stopIfDrained() {
        if (!priorityQueue.isEmpty()) return false;
        releaseTimer.cancel();
        releaseTimer = null;
        return true;
    }

    public final class ReleaseTask extends TimerTask {
        @Override
        public final void run() {

            // Runs on the timer thread and takes the item that sorts first. Items must be
            // RTPMessage, whose message pair holds the PCM bytes first.
            final T rtpMessage = priorityQueue.poll();

            byte[] pcm = ((ClientChannel.RTPMessage) rtpMessage).getMessage().first;
            // Live audio is not played while quick playback is playing
            if (!listener.getQuickPlaybackPlaying()) {
                listener.playPCM(pcm);
                float volume = listener.calculateVolume(pcm);
                if (listener.getConnectionListener() != null) {
                    listener.getConnectionListener().onVolumeChanged(listener, volume);
                }
            }

            // Checked after playing, so the last item is heard before the timer stops.
            if (stopIfDrained()) {

                // since this buffer is empty we can remove it from the listener's buffers
                listener.getRtpBuffers().remove(key, TimedReleasePriorityBlockingQueue.this);

                // No longer receiving this transmission
                if (listener.getConnectionListener() == null) return;
                // Volume is set to 0 because this transmission's playback has ended.
                listener.getConnectionListener().onVolumeChanged(listener, 0);

                Instant transmissionEndedTime = Instant.now();

                Instant transmissionStartTime = listener.getTransmissionStartMap().get(key);
                // The start time is removed once read, so a later transmission under the same key
                // does not reuse it.
                listener.getTransmissionStartMap().remove(key);

                // Without a recorded start, neither the speaker update nor the analytics event
                // happens.
                if (transmissionStartTime == null) return;

                // The difference is in milliseconds and is divided by 1000, so 2,340 ms gives 2.34
                // seconds, reported as "2.34".
                long transmissionLengthNanosecondsMod = transmissionEndedTime.toEpochMilli() - transmissionStartTime.toEpochMilli();
                double transmissionLengthSeconds = transmissionLengthNanosecondsMod / 1000.0;

                // Update the current speaking members
                RtcpHandler rtcpHandler = listener.getChannelConnection().getRtcpHandler();
                // With no RTCP handler an empty list is passed, so the channel is told that no one
                // is speaking.
                listener.sendersUpdated(rtcpHandler != null ? rtcpHandler.getSpeakingMembers() : new ArrayList<>());

                // Builds the same properties as
                // MixpanelAnalyticsListener.sendTransmissionReceivedEvent and sends them through
                // sendCustomEvent. Nothing is sent when the channel has no known agency.
                if (listener.getConnectionListener().analyticsListener != null) {
                    CommsChannel channel = listener.getChannel();
                    boolean muted = listener.getMuted();
                    // The location is Top when this channel is the connection listener's
                    // topChannel, and Bottom otherwise.
                    boolean isTopChannel = Objects.equals(listener, listener.getConnectionListener().topChannel);
                    String channelId = channel.id;
                    Optional<CommsAgency> agencyOptional = listener.getConnectionListener().analyticsListener.activeCommsRepo.getAgencyByChannelId(channelId);
                    if (agencyOptional.isPresent()) {
                        HashMap<String, String> props = new HashMap<>();
                        props.put("Channel State", muted ?  "Muted" : "Unmuted");
                        String decimalFormatted = String.format(Locale.US, "%.2f", transmissionLengthSeconds);
                        props.put("Transmission Length in Seconds", decimalFormatted);
                        props.put("Channel Name", channel.name);
                        String channelType = ActiveBridgeStatus.NOT_LINKED_TO_BRIDGE == channel.activeBridgeStatus ? "Virtual" : "Radio";
                        props.put("Channel Type", channelType);
                        MixpanelAnalyticsListener.setChannelLocation(props, isTopChannel);

                        listener.getConnectionListener().analyticsListener.sendCustomEvent("Comms/ROIP/Transmission/TransmissionReceived", props, agencyOptional.get());
                    }
                }
            }
        }
    }
}
