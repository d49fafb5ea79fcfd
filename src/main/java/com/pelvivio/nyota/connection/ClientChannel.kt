package com.pelvivio.nyota.connection

import android.media.AudioTrack
import android.util.Log
import android.util.Pair

import com.pelvivio.nyota.MicrophoneStreamer
import com.pelvivio.nyota.MixpanelAnalyticsListener
import com.pelvivio.nyota.QuickPlayback
import com.pelvivio.nyota.SoundPlayer
import com.pelvivio.nyota.TimedReleasePriorityBlockingQueue
import com.pelvivio.nyota.SoundPlayerConnectRunnable
import com.pelvivio.nyota.api.responses.ResCommsReservation
import com.pelvivio.nyota.channelSlot.ChannelSlot.ConnectionState
import com.pelvivio.nyota.connection.telemetry.TransmissionId
import com.pelvivio.nyota.dataObjects.ActiveBridgeStatus
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.dataObjects.CommsMember
import com.pelvivio.nyota.overlay.ChannelStatus
import com.pelvivio.nyota.overlay.RadioCore
import com.pelvivio.nyota.overlay.RadioOverlayViewModel
import com.pelvivio.nyota.ui.NyotaAmplitudeMeter
import com.pelvivio.nyota.util.AudioDebugModeUtil
import com.pelvivio.rtpjava.RTCPMember
import com.pelvivio.rtpjava.RTPHeader

import java.time.Instant
import java.util.Timer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.stream.Collectors

import kotlin.math.floor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Wrapper class to handle multiple streams from the server into the client
 * Each instance holds the data necessary to connect to a single RTP (and corresponding RTCP)
 * channel. Handles all connection, reconnection, muting, unmuting, etc.
 *
 * @property channel Channel data object holding information on the channel.
 * @property member Comms Member object to indicate connecting users' permissions.
 * @property listener View model notified of channel state changes.
 * @property speaker AudioTrack to handle speaker stream; null when the track could not be built
 * @property micStreamer (MicrophoneStreamer)
 * @property soundPlayer (SoundPlayer)
 * @property ssrc Synchronization source identifier of the user's data
 * @property appVersion Current app version
 * @property connectionState Current health of the channel connection
 * @property connectionFactory RTP/RTCP Connection Factory
 */
class ClientChannel(
        channel: CommsChannel,
        member: CommsMember,
        listener: RadioCore,
        speaker: AudioTrackSpeaker?,
        soundPlayer: SoundPlayer?,
        appVersion: String,
        connectionFactory: RtpRtcpConnectionFactory?
) : MicrophoneStreamer.MicrophoneListener, ConnectionListener,
        TimedReleasePriorityBlockingQueue.QueueListener<ClientChannel.RTPMessage> {
        var channel: CommsChannel
        var member: CommsMember
        var listener: RadioOverlayViewModel? = null

        val LOGTAG = "[ClientChannel] " + channel.name
        val connectionListener: RadioCore?
        /**
         * The RTP/RTCP connection over one UDP socket; its session and handlers are replaced on
         * each connection.
         */
        val channelConnection = ChannelConnection()
        val micStreamer = MicrophoneStreamer(this)
        val speaker: AudioTrack?
        /**
         * Keyed by SSRC, one buffer per remote sender that is currently transmitting.
         */
        val rtpBuffers: HashMap<Long, TimedReleasePriorityBlockingQueue<RTPMessage>> = HashMap()
        val ssrc: Long
        val soundPlayer: SoundPlayer?
        val appVersion: String
        var remakeReservationExecutor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
        val connectionFactory: RtpRtcpConnectionFactory?
        var activeBridgeConnectionTimer: Timer? = null
        var canPlayConnectionSound = true
        /**
         * Reservation remakes since the last successful connection; reset on CONNECTED.
         */
        var countReservationRemakes = 0
        /**
         * What started the current connection attempt, reported when it connects; null is manual.
         */
        var connectionAttemptSource: ConnectionAttemptSource? = null
        /**
         * Identifies the transmission in progress (push-to-talk held); null when not transmitting.
         */
        var transmissionId: TransmissionId? = null
        /**
         * on means this channel should stay connected. disconnect() clears it, and connect(true)
         * sets it again.
         */
        var on = true
        var muted = false
        var transmitting = false

        /**
         * Connection status of the channel
         */
        var connectionState: ConnectionState
        val pcmToDBConverter = NyotaAmplitudeMeter()
        val qpb = QuickPlayback(this)
        var quickPlaybackPlaying = false
        var reservation: ResCommsReservation? = null
        val reservationLock = Any()

        // Holder for transmission start time of each user
        val transmissionStartMap: HashMap<Long, Instant> = HashMap()

        init {
                this.channel = channel
                this.member = member
                connectionListener = listener
                val audioTrack = speaker?.audioTrack
                this.speaker = audioTrack
                // AudioTrack.play() throws IllegalStateException on a track that failed to
                // initialize. In that case the track is left stopped.
                if (audioTrack != null && audioTrack.state == AudioTrack.STATE_INITIALIZED) audioTrack.play()
                this.soundPlayer = soundPlayer
                // Math.random() is in [0, 1), so the SSRC is a non-negative Long below
                // 4,294,967,296. For example, 0.5 gives floor(2,147,483,648.0) = 2,147,483,648.
                ssrc = floor(Math.random() * 4.294967296E09).toLong()
                this.appVersion = appVersion
                connectionState = ConnectionState.CONNECTION_STATE_DISCONNECTED
                this.connectionFactory = connectionFactory
                channelConnection.listener = this
        }

        val bridgeStatus: ActiveBridgeStatus
                get() = channel.activeBridgeStatus

        /**
         * Callback function by the microphone Streamer class
         *
         * @param b Audio stream
         */
        override fun bytesRead(b: ByteArray) {
                channelConnection.rtcpHandler?.thisRtcpMember?.markAsSpeaking()
                val rtpHandler = channelConnection.rtpHandler
                if (rtpHandler != null) {
                        rtpHandler.write(b)
                        val db: Float = pcmToDBConverter.computePCM(b)
                        listener?.onVolumeChanged(this, db)
                }
        }

        fun calculateVolume(pcm: ByteArray): Float = pcmToDBConverter.computePCM(pcm)

        /**
         * Called on the streaming thread once the microphone has been released after a
         * transmission.
         */
        fun onMicrophoneStopped() {
                transmitting = false
                listener?.onVolumeChanged(this, 0.0f)
        }

        /**
         * Check to see if the user is able to transmit in the channel
         *
         * @return If the user can transmit
         */
        fun canSpeak(): Boolean {
                // In Kotlin && binds tighter than ||, so this reads A || ((B && C) && D). A debug
                // channel can always speak, whatever its connection state or reservation. For any
                // other channel, a missing reservation counts as not muted.
                return ((channel is AudioDebugModeUtil.AudioDebugChannel) ||
                        (connected() && member.canSpeakInChannel(channel.id))
                                && (reservation == null || !reservation!!.muted))
        }

        /**
         * Check to see if the channel is connected
         *
         * @return If channel is connected
         */
        fun connected(): Boolean {
                // Read once so all three comparisons see the same value. RECONNECTING and
                // DISCONNECTED count as not connected.
                val status: ConnectionState = connectionState
                return ((status == ConnectionState.CONNECTION_STATE_GOOD
                        || status == ConnectionState.CONNECTION_STATE_POOR
                        || status == ConnectionState.CONNECTION_STATE_UNKNOWN))
        }

        /**
         * Generates a connection/reconnection thread if a channel is disconnected
         *
         * @param connectAttempted Turns the channel on before connecting
         */
        fun connect(connectAttempted: Boolean = true) {
                // Checked in order: already connected, switched off, then a network monitor value
                // that is null or false. Any of these leaves the state unchanged.
                if (connected()) return
                if (connectAttempted) on = true
                if (!on) {
                        return
                }
                if (connectionListener!!.networkMonitor.value != true) return

                // update the channel status to reconnecting for the UI
                setConnectionStatus(ConnectionState.CONNECTION_STATE_RECONNECTING)

                // kill the remake reservation timer, otherwise we may attempt to reconnect twice
                killReservationRemakeTimer()

                // The callback receives the outcome of RadioConnectTask, which runs on its own
                // thread.
                val callback = ConnectionAttemptCallback(this)
                if (connectionListener.networkMonitor.value == false) {
                        callback.accept(null)
                }

                // begin the connection thread
                Thread(
                        RadioConnectTask(connectionListener, channel, callback)
                ).start()
        }

        /**
         * Disconnects a ClientChannel from the server
         */
        fun disconnect() {
                // Cleared first so that scheduleRemakeReservation and onDisconnection, which both
                // check on, do not queue a reconnect while this channel is being shut down.
                on = false

                killReservationRemakeTimer()

                setConnectionStatus(ConnectionState.CONNECTION_STATE_DISCONNECTED)

                // A connection that is already closed is skipped.
                channelConnection.disconnect()
        }

        /**
         * Equality depends only on the wrapped channel. Two instances for equal channels match the
         * top, bottom and monitored slot checks alike.
         */
        override fun equals(`object`: Any?): Boolean {
                if (`object` == null) {
                        return false
                }
                if (`object` === this) {
                        return true
                }
                if (`object` !is ClientChannel) {
                        return false
                }
                val otherChannel: CommsChannel = `object`.channel

                return channel == otherChannel
        }

        val currentSpeakers: List<String>
                /**
                 * Returns list of other speakers
                 *
                 * @return String list of speakers
                 */
                get() = if (channelConnection.rtcpHandler != null) {
                        channelConnection.rtcpHandler!!.speakingMembers.stream()
                                .filter(SpeakerFilter(this))
                                .map { it.name }
                                .collect(Collectors.toList())
                } else {
                        ArrayList()
                }

        fun hasConditionalUnmuting(): Boolean {
                return (channel.toneSelections.stream()
                        .anyMatch(ConditionalUnmutePredicate())
                        || channel.alertUnmutingEnabled)
        }

        /**
         * Stops the connection timer to prevent attempted reservations when connected
         */
        fun killReservationRemakeTimer() {
                // shutdownNow is permanent for this executor, and scheduleRemakeReservation
                // replaces it. This waits up to 3000 ms while holding reservationLock, so a
                // concurrent schedule call blocks until then. An interrupt is only logged.
                synchronized(reservationLock) {
                        remakeReservationExecutor.shutdownNow()
                        try {
                                if (!remakeReservationExecutor.awaitTermination(
                                                3000,
                                                TimeUnit.MILLISECONDS
                                        )
                                ) {
                                        Log.w(
                                                LOGTAG,
                                                "Waiting for remakeReservationExecutor to terminate tasks timed out after 3000ms."
                                        )
                                }
                        } catch (ie: InterruptedException) {
                                Log.e(LOGTAG, ie.message)
                        }
                }
        }

        /**
         * Received callback notifying a change in active bridge status
         * Updates UI to reflect channel status
         *
         * @param abConnected If ActiveBridge is connected
         */
        override fun onActiveBridgeEvent(abConnected: Boolean) {
                // Stops the pending ActiveBridgeTimeoutTask so it cannot run after a real bridge
                // event has been recorded.
                if (activeBridgeConnectionTimer != null) {
                        activeBridgeConnectionTimer!!.cancel()
                        activeBridgeConnectionTimer = null
                }

                val newStatus: ActiveBridgeStatus =
                        if (abConnected) ActiveBridgeStatus.CONNECTED
                        else ActiveBridgeStatus.DISCONNECTED
                channel.activeBridgeStatus = newStatus
                if (listener != null) {
                        // Only a channel in the top or bottom slot posts to the UI. Any other
                        // channel only updates its own channel data.
                        if (this == listener!!.topChannel.value) {
                                listener!!.topChannelBridgeStatus.postValue(newStatus)
                        } else if (this == listener!!.bottomChannel.value) {
                                listener!!.bottomChannelBridgeStatus.postValue(newStatus)
                        }
                }
        }

        /**
         * Callback from authentication event.
         */
        override fun onAuthenticated() {
                // UNKNOWN counts as connected(), so a channel can speak once authenticated, before
                // any good or poor status report arrives.
                setConnectionStatus(ConnectionState.CONNECTION_STATE_UNKNOWN)

                // play the connection sound
                if (canPlayConnectionSound) {
                        if (soundPlayer != null) {
                                Thread(SoundPlayerConnectRunnable(soundPlayer)).start()
                        }
                }

                // track the time to detect if the ActiveBridge service is not responding to pings
                if (channel.activeBridgeStatus == ActiveBridgeStatus.UNKNOWN) {
                        activeBridgeConnectionTimer = Timer()
                        activeBridgeConnectionTimer!!.schedule(ActiveBridgeTimeoutTask(this), 5000)
                }
        }

        override fun onAuthenticationFailed() {
                // Killing first discards any remake already queued, so exactly one retry is
                // scheduled.
                killReservationRemakeTimer()
                scheduleRemakeReservation()
        }

        override fun onConnectionStatus(good: Boolean) {
                if (good) {
                        setConnectionStatus(ConnectionState.CONNECTION_STATE_GOOD)
                } else {
                        setConnectionStatus(ConnectionState.CONNECTION_STATE_POOR)
                }
        }

        override fun onDataReceived(data: Pair<ByteArray, RTPHeader>) {
                val sources = ArrayList<RTCPMember>()
                val rtcpHandler = channelConnection.rtcpHandler
                if (rtcpHandler != null) {
                        val sourceId: Long = data.second.getSSrc()
                        val matchingMember: RTCPMember? =
                                synchronized(rtcpHandler.rtcpMembers) { rtcpHandler.rtcpMembers.find { v -> v.sourceId == sourceId } }
                        if (matchingMember != null) {
                                sources.add(matchingMember)
                                matchingMember.markAsSpeaking()
                        }
                        // Each SSRC gets its own buffer, created on that source's first packet.
                        // Its start time is recorded at the same moment. onQueueEmpty removes
                        // both, so the next packet from that source starts a new transmission.
                        var buffer = rtpBuffers[sourceId]
                        if (buffer == null) {
                                buffer = TimedReleasePriorityBlockingQueue(sourceId, this)
                                rtpBuffers[sourceId] = buffer
                                transmissionStartMap[sourceId] = Instant.now()
                                sendersUpdated(rtcpHandler.speakingMembers)
                        }
                        // sources holds at most the one matching RTCP member and is empty when the
                        // SSRC is not yet known over RTCP.
                        buffer.addItem(RTPMessage(data, sources))

                        // update quick playback
                        val pcm = data.first
                        // A new scope is built per packet, so quick-playback buffering runs on
                        // qpb.dispatcher rather than on the receiving thread.
                        CoroutineScope(qpb.dispatcher).launch { qpb.bufferQuickPlayback(sourceId, pcm) }
                } else {
                        // no value is received from the RTCP connection, try to do our best and play it
                        // ASAP (not a recommended use case)
                        if (!quickPlaybackPlaying) playPCM(data.first)
                }
        }

        override fun onDisconnection(is_finalized: Boolean) {
                // Only a finalized disconnection on a channel that is still on triggers a retry.
                if (is_finalized) {
                        if (on) {
                                killReservationRemakeTimer()
                                scheduleRemakeReservation()
                        }
                }
        }

        /**
         * The volume is reported even while muted or transmitting, because those checks live
         * inside playPCM.
         */
        override fun onItemReleased(item: RTPMessage) {
                val pcm = item.message.first
                if (!quickPlaybackPlaying) {
                        playPCM(pcm)
                        val db: Float = pcmToDBConverter.computePCM(pcm)
                        if (listener != null) {
                                listener!!.onVolumeChanged(this, db)
                        }
                }
        }

        /**
         * Remote connection kill event from server
         *
         * @param accessorId ID of the user to disconnect
         */
        override fun onPermissionResetReceived(accessorId: Int) {
                // crash protection
                if (connectionListener == null) return

                if (accessorId == member.accessorId) {
                        disconnect()
                        // disconnect() clears on, so connect(true) must set it back. Otherwise
                        // connect would return early and the channel would stay down after the
                        // reset.
                        connect(true)
                }
        }

        /**
         * Callback when the RTP buffer of a source has been drained
         *
         * @param id Synchronization source identifier of the drained buffer
         */
        override fun onQueueEmpty(id: Long) {
                // Dropping the buffer lets a later packet from this id create a new one and record
                // a new start time.
                rtpBuffers.remove(id)
                if (listener != null) {
                        listener!!.onVolumeChanged(this, 0.0f)
                        val now = Instant.now()
                        // calculate the transmission duration
                        val transmitStart = transmissionStartMap[id]
                        transmissionStartMap.remove(id)
                        if (transmitStart != null) {
                                // The duration is in seconds. A start at 10,000 ms and now at
                                // 12,500 ms give 2,500 / 1000.0 = 2.5.
                                val duration =
                                        (now.toEpochMilli() - transmitStart.toEpochMilli()) / 1000.0
                                sendersUpdated(channelConnection.rtcpHandler?.speakingMembers ?: ArrayList())
                                if (connectionListener != null) {
                                        val analyticsListener =
                                                connectionListener.analyticsListener
                                        if (analyticsListener != null) {
                                                analyticsListener.sendTransmissionReceivedEvent(
                                                        channel, muted,
                                                        duration,
                                                        this == connectionListener.topChannel
                                                )
                                        }
                                }
                        }
                }
        }

        override fun onToneDetected(toneId: String) {
                // The value before any toggle is kept so analytics can report both states. A tone
                // can only unmute, never mute.
                val previousMute = muted

                // Check to see if the tone triggers an action
                val tone = channel.toneSelections.stream()
                        .filter(ToneIdMatcher(toneId))
                        .findFirst()

                // check to see if the matching tone is set to unmute
                if (muted) {
                        // if the tone is enabled, unmute, otherwise we don't take any action
                        if (tone.isPresent && tone.get().enabled) {
                                toggleMute(ClientChannelListener.MuteTrigger.Tone)
                        }
                }

                // This is sent even when no tone matched, with an empty Optional.
                if (connectionListener != null) {
                        val analyticsListener = connectionListener.analyticsListener
                        if (analyticsListener != null) {
                                analyticsListener.sendToneDetectedEventFor(
                                        channel,
                                        tone,
                                        previousMute,
                                        muted,
                                        this == connectionListener.topChannel
                                )
                        }
                }
        }

        override fun permissionError() {
        }

        @Synchronized
        fun playPCM(filteredPCM: ByteArray) {
                // Audio is dropped while muted or while this client is transmitting. @Synchronized
                // serializes writes from buffer releases and the direct no-RTCP path.
                if (!muted && !transmitting) speaker?.write(filteredPCM, 0, filteredPCM.size)
        }

        fun quickPlaybackStatus(): QuickPlayback.Status {
                // Playing takes precedence. Otherwise an empty latest buffer means nothing can be
                // replayed.
                return if (quickPlaybackPlaying)
                        QuickPlayback.Status.playing
                else if (qpb.latestBuffer.size == 0) QuickPlayback.Status.unavailable else QuickPlayback.Status.available
        }

        /**
         * Schedules a new reservation attempt in 10 seconds
         */
        fun scheduleRemakeReservation() {
                synchronized(reservationLock) {
                        if (on) {
                                // update the connection status and schedule the reservation
                                setConnectionStatus(ConnectionState.CONNECTION_STATE_RECONNECTING)

                                // Disconnect-reconnect causes remakeReservationExecutor to shut down, so recreate it
                                val ex: ExecutorService = remakeReservationExecutor
                                // A shut-down executor rejects new tasks, so a fresh one is
                                // created before scheduling. The on check and the swap share
                                // reservationLock with killReservationRemakeTimer, so the two
                                // cannot interleave.
                                if (ex.isShutdown || ex.isTerminated) {
                                        remakeReservationExecutor = Executors.newSingleThreadScheduledExecutor()
                                }
                                // Only one remake task is pending at a time, because every caller
                                // kills the executor before calling here.
                                remakeReservationExecutor.schedule(RemakeReservationTask(this), 10000, TimeUnit.MILLISECONDS)
                        }
                }
        }

        /**
         * Used to detect active users on the connected RTP channel
         */
        override fun sendersUpdated(speakers: ArrayList<RTCPMember>) {
                if (listener != null) {
                        val names = speakers.stream()
                                .filter(SpeakerFilter(this))
                                .map { it.name }
                                .collect(Collectors.toList())

                        // Top and bottom are exclusive. Separately, every channel posts to exactly
                        // one of the monitored or unmonitored states.
                        if (this == listener!!.topChannel.value) {
                                listener!!.topChannelActivityState.postValue(
                                        listener!!.getChannelActivityState(channel.agencyName,
                                                names, quickPlaybackStatus(),
                                                qpb.latestTransmissionTimestamp)
                                )
                        } else if (this == listener!!.bottomChannel.value) {
                                listener!!.bottomChannelActivityState.postValue(
                                        listener!!.getChannelActivityState(channel.agencyName,
                                                names, quickPlaybackStatus(),
                                                qpb.latestTransmissionTimestamp)
                                )
                        }
                        if (this == listener!!.monitoredChannel.value) {
                                listener!!.monitoredChannelActivityState.postValue(
                                        listener!!.getChannelActivityState(channel.agencyName,
                                                names, quickPlaybackStatus(),
                                                qpb.latestTransmissionTimestamp)
                                )
                        } else {
                                listener!!.unmonitoredChannelActivityState.postValue(
                                        listener!!.getChannelActivityState(channel.agencyName,
                                                names, quickPlaybackStatus(),
                                                qpb.latestTransmissionTimestamp)
                                )
                        }
                }
        }

        /**
         * Set current Connection state of the channel
         *
         * @param state New connection state
         */
        fun setConnectionStatus(state: ConnectionState) {
                // The state is stored even with no listener, so connected() and canSpeak() stay
                // current.
                connectionState = state
                if (listener != null) {
                        val newState: ChannelStatus = RadioOverlayViewModel.mapConnectionStatus(state)
                        if (this == listener!!.topChannel.value) {
                                listener!!.topChannelHealth.postValue(newState)
                        } else if (this == listener!!.bottomChannel.value) {
                                listener!!.bottomChannelHealth.postValue(newState)
                        }
                        listener!!.updateSystemHealth()
                        listener!!.checkPersistedConnectionTimer()
                }
        }

        /**
         * Manually mute/unmute the channel
         */
        fun toggleMute(trigger: ClientChannelListener.MuteTrigger) {
                // Toggled before the listener check, so the flag changes even with no UI attached.
                // Analytics only record unmutes that were not manual.
                muted = !muted
                if (listener != null) {
                        listener!!.core.saveChannels()
                        if (this == listener!!.topChannel.value) {
                                listener!!.topChannelMuted.postValue(muted)
                        }
                        if (this == listener!!.bottomChannel.value) {
                                listener!!.bottomChannelMuted.postValue(muted)
                        }
                        if (this == listener!!.monitoredChannel.value) {
                                listener!!.monitoredChannelMuted.postValue(muted)
                        }
                        if (!muted && (trigger != ClientChannelListener.MuteTrigger.Manual)) {
                                val analytics: MixpanelAnalyticsListener? =
                                        listener!!.core.analyticsListener
                                if (analytics != null) {
                                        analytics.sendChannelUnmutedEvent(
                                                channel,
                                                trigger,
                                                this == listener!!.topChannel.value
                                        )
                                }
                        }
                }
        }

        /**
         * Launches QuickPlayback
         *
         * @param analyticsListener Reports QuickPlayback to Mixpanel Analytics
         * @param overlay ID of overlay referencing the QuickPlayback button
         */
        fun toggleQuickPlayBack(analyticsListener: MixpanelAnalyticsListener?, overlay: String?) {
                // Without a speaker there is nothing to play back on.
                val spk: AudioTrack = speaker ?: return
                if (!quickPlaybackPlaying) {
                        analyticsListener?.sendQuickPlaybackEvent(channel, true, overlay)

                        // set the value
                        quickPlaybackPlaying = true
                        listener!!.quickPlaybackStatusChanged(this, quickPlaybackStatus())

                        // grab a reference to the latest buffer, just in case the live stream updates
                        val playback = qpb.latestBuffer

                        // flush the speaker
                        // pause, flush, play discards queued live audio so the replay starts at
                        // once.
                        spk.pause()
                        spk.flush()
                        spk.play()

                        // fill the speaker with the quick play length
                        spk.write(playback, 0, playback.size)

                        // Cleared only after write returns, so live releases stay silent while the
                        // replay is being queued.
                        this.quickPlaybackPlaying = false
                        listener!!.quickPlaybackStatusChanged(this, quickPlaybackStatus())
                } else {
                        analyticsListener?.sendQuickPlaybackEvent(channel, false, overlay)
                        quickPlaybackPlaying = false
                        listener!!.quickPlaybackStatusChanged(this, quickPlaybackStatus())
                        spk.pause()
                        spk.flush()
                        spk.play()
                }
        }

        /**
         * A means to sync the databased version of a Channel with the local one
         *
         * @param channel Updated channel object of a live channel
         */
        fun updateChannel(channel: CommsChannel) {
                val oldStatus: ActiveBridgeStatus = this.channel.activeBridgeStatus
                val newStatus: ActiveBridgeStatus = channel.activeBridgeStatus
                this.channel = channel

                // The new channel object has already replaced the old one. If it is not linked to
                // a bridge, its status is kept as it is.
                if (newStatus == ActiveBridgeStatus.NOT_LINKED_TO_BRIDGE) {
                        return
                }

                if (oldStatus == ActiveBridgeStatus.NOT_LINKED_TO_BRIDGE) {
                        if (newStatus == ActiveBridgeStatus.UNKNOWN) {
                                // track the time to detect if the ActiveBridge service is not responding to pings
                                activeBridgeConnectionTimer = Timer()
                                activeBridgeConnectionTimer!!.schedule(ActiveBridgeTimeoutTask(this), 5000)
                        }
                } else {
                        // For a linked channel, the status tracked here is copied onto the new
                        // object. This keeps a refresh from overwriting what onActiveBridgeEvent
                        // set.
                        this.channel.activeBridgeStatus = oldStatus
                }
        }

        /**
         * RTP message holder
         */
        class RTPMessage(val message: Pair<ByteArray, RTPHeader>, val sources: ArrayList<*>) :
                Comparable<Any> {

                override fun compareTo(o: Any): Int {
                        // Messages are ordered by RTP sequence number. Anything that is not an
                        // RTPMessage compares equal.
                        if (o is RTPMessage) {
                                if (this.message.second.getSeq() < o.message.second.getSeq()) {
                                        return -1
                                }
                                if (this.message.second.getSeq() > o.message.second.getSeq()) {
                                        return 1
                                }
                                return 0
                        }
                        return 0
                }

                override fun toString(): String {
                        return (this.message.second.getSeq().toString() + " + " +
                                this.message.second.getSSrc().toString())
                }
        }

        class RtpRtcpConnectionFactory

        /**
         * Namespace of the mute triggers reported with channel events.
         */
        interface ClientChannelListener {
                enum class MuteTrigger {
                        Manual, Tone, Alert
                }
        }

        /**
         * Why a connection attempt was made: reconnects after a drop are AUTOMATIC (first) or
         * UNEXPECTED (later ones); WATCHDOG is a reconnect by the connection watchdog.
         */
        enum class ConnectionAttemptSource {
                AUTOMATIC, UNEXPECTED, WATCHDOG
        }
}
