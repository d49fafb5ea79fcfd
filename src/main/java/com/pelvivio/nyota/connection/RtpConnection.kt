/*
 * Runs one RTP-over-UDP voice connection for a channel by owning a SocketSession and receiving its
 * callbacks, and it forwards each callback to the listener, which it casts to ClientChannel.
 * Incoming packets have their RTP header removed and are decoded with a 48 kHz mono Opus codec.
 * When the channel has an RTCP connection, the audio is queued per SSRC and also buffered for
 * quick playback; otherwise it is played directly. A successful authentication resets the remake
 * counter, may play a sound, logs analytics and can schedule a bridge status check. A failed
 * authentication or a finalized disconnection schedules a reservation remake.
 */
package com.pelvivio.nyota.connection

import android.util.Log
import android.util.Pair
import com.pelvivio.nyota.TimedReleasePriorityBlockingQueue
import com.pelvivio.nyota.api.responses.ResCommsReservation
import com.pelvivio.nyota.connection.encoderDecoders.OpusEncoderDecoder
import com.pelvivio.nyota.connection.encoderDecoders.RTPEncoderDecoder
import com.pelvivio.nyota.connection.session.SocketSession
import com.pelvivio.nyota.dataObjects.ActiveBridgeStatus
import com.pelvivio.nyota.dataObjects.CommsAgency
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.dataObjects.CommsMember
import com.pelvivio.nyota.opus.OpusCodec
import com.pelvivio.nyota.overlay.ChannelConnectionStatus
import com.pelvivio.rtpjava.RTCPMember
import com.pelvivio.rtpjava.RTPHeader
import java.time.Instant
import java.util.Arrays
import java.util.HashMap
import java.util.Optional
import java.util.Timer

/**
 * The ssrc is handed to the RTPEncoderDecoder. The listener must be a ClientChannel or null,
 * because every callback below casts it and a cast to any other type throws ClassCastException.
 */
class RtpConnection(
    member: CommsMember,
    channel: CommsChannel,
    sesConfig: ResCommsReservation,
    ssrc: Long,
    listener: ConnectionListener?
) : SocketSession.SessionListener {
    val session: SocketSession
    val rtpEncoderDecoder: RTPEncoderDecoder
    val audioCodec: OpusEncoderDecoder
    var listener: ConnectionListener? = null
    var isOpen = false

    init {
        val audioCodec = OpusEncoderDecoder()
        // The one codec object serves both directions: it is set up for 48000 Hz mono VoIP
        // encoding at 128000 bps and is also used for decoding.
        val opusEncoder = OpusCodec().apply {
            init(48000, 1, OpusCodec.ApplicationType.VoIP)
            setEncoderBitrate(128000)
        }
        val channelName: String? = channel.name
        audioCodec.codec = opusEncoder
        this.listener = listener
        // Passing this makes the session deliver its events to the overrides below.
        this.session = SocketSession(
            member.accessorId,
            channel.roomId,
            sesConfig,
            channelName,
            "rtp/udp",
            this
        )
        rtpEncoderDecoder = RTPEncoderDecoder(ssrc)
        this.audioCodec = audioCodec
    }

    /**
     * Does nothing without a listener; otherwise goodQuality true maps to GOOD and false to POOR.
     */
    override fun onConnectionStatus(goodQuality: Boolean) {
        if (listener != null) {
            val clientChan = (listener as ClientChannel)
            if (goodQuality) clientChan.setConnectionStatus(ChannelConnectionStatus.CONNECTION_STATE_GOOD) else clientChan.setConnectionStatus(
                ChannelConnectionStatus.CONNECTION_STATE_POOR
            )
        }
    }

    override fun onAuthenticated() {
        if (listener != null) {
            val clientChan = listener as ClientChannel
            // The status stays UNKNOWN until the next onConnectionStatus call sets GOOD or POOR.
            clientChan.setConnectionStatus(ChannelConnectionStatus.CONNECTION_STATE_UNKNOWN)

            // Reset Counters
            clientChan.countReservationRemakes = 0 // Reset counter on successful auth

            // Play connection sound
            if (clientChan.canPlayConnectionSound && clientChan.connectionAttemptSource !== ClientChannel.ConnectionAttemptSource.AUTOMATIC) {
                val soundPlayer = clientChan.soundPlayer
                if (soundPlayer != null) {
                    val soundThread = Thread { soundPlayer.playConnectionSound() }
                    soundThread.start()
                }
            }

            // Log analytics event
            var source: String
            // Any other value, including AUTOMATIC and null, is logged as Manual.
            when (clientChan.connectionAttemptSource) {
                ClientChannel.ConnectionAttemptSource.UNEXPECTED -> source = "Network"
                ClientChannel.ConnectionAttemptSource.WATCHDOG -> source = "Watchdog"
                else -> source = "Manual"
            }

            val analyticsListener = clientChan.connectionListener.analyticsListener
            if (analyticsListener != null) {
                val channel: CommsChannel? = clientChan.channel
                val properties = HashMap<String, String?>()
                val optionalAgency: Optional<CommsAgency> =
                    analyticsListener.activeCommsRepo.getAgencyByChannelId(channel!!.id)
                // The event is only sent when an agency is found for the channel id.
                if (optionalAgency.isPresent) {
                    properties["Trigger"] = source
                    properties["Channel Name"] = channel.name
                    analyticsListener.sendCustomEvent(
                        "Comms/ROIP/Channel/ChannelConnected",
                        properties,
                        optionalAgency.get()
                    )
                }

            }

            // The source is cleared so that a later authentication with no new source set is
            // logged as Manual.
            clientChan.connectionAttemptSource = null

            // While the bridge status is UNKNOWN, a new Timer runs ClientChannelTask once after
            // 5000 ms.
            if (clientChan.channel!!.activeBridgeStatus === ActiveBridgeStatus.UNKNOWN) {
                clientChan.activeBridgeConnectionTimer = Timer()
                clientChan.activeBridgeConnectionTimer.schedule(
                    ClientChannelTask(clientChan),
                    5000L
                )
            }
        }
    }

    override fun onAuthenticationFailed() {
        if (listener != null) {
            val clientChan = listener as ClientChannel
            // The existing remake timer is killed before a new remake is scheduled.
            clientChan.killReservationRemakeTimer()
            clientChan.scheduleRemakeReservation()
        }
    }

    override fun onDataReceived(data: ByteArray?) {
        //Split the packet into its payload and RTP header
        val rtpPacket: Pair<ByteArray, RTPHeader>?
        if (data != null && data.size > 0) {
            val header = RTPHeader()
            header.parse(data, data.size)
            // The payload is every byte after header.size(). For example, a 172-byte packet with a
            // 12-byte header gives a 160-byte payload.
            rtpPacket = Pair(Arrays.copyOfRange(data, header.size(), data.size), header)
        } else {
            Log.e("RTPEncoderDecoder", "Skipping invalid RTP packet")
            rtpPacket = null
        }
        if(rtpPacket == null) return

        //Attempt to decode the packet
        val decodedData: Pair<ByteArray, RTPHeader>? = if (rtpPacket.first == null) {
            null
        } else {
            // The frame size of 960 samples is 20 ms at 48 kHz.
            Pair(audioCodec.codec.decode(rtpPacket.first, 960), rtpPacket.second)
        }
        if(decodedData == null) return

        if (null != listener) {
            val clientChan: ClientChannel = (listener as ClientChannel?)!!

            val senders: MutableList<RTCPMember?> = ArrayList<RTCPMember?>()

            // With RTCP available, audio goes through a per-SSRC timed queue and this method
            // returns early; without it, the audio falls through to direct playback.
            if (null != clientChan.rtcpConnection) {
                val targetId = decodedData.second.getSSrc()
                //traverse the list of possible senders and try to derive the sender id from the
                //ssrc
                val sender =
                    clientChan.rtcpConnection.rtcpMembers.stream().filter { p: RTCPMember? ->
                        p!!.sourceId == targetId
                    }
                        .findFirst().orElse(null)
                //Add the sender to the list to indicate which sender a packet comes from
                if (null != sender) {
                    sender.markAsSpeaking()
                    senders.add(sender)
                }
                //Check if we have a buffer matching the ssrc of this packet
                var buff = clientChan.rtpBuffers
                    .getOrDefault(targetId, null)
                // The first packet from an SSRC creates its queue, records when the transmission
                // started and reports the speaking members.
                if (null == buff) {
                    buff = TimedReleasePriorityBlockingQueue<ClientChannel.RTPMessage?>(targetId, clientChan)
                    clientChan.rtpBuffers.put(targetId, buff)
                    clientChan.transmissionStartMap.put(targetId, Instant.now())
                    clientChan.sendersUpdated(clientChan.rtcpConnection.getSpeakingMembers())
                }
                val msg = ClientChannel.RTPMessage(decodedData, senders)
                buff.priorityQueue.add(msg)

                //Start releasing the queued audio if it isn't being released yet
                if (buff.releaseTimer == null) {
                    buff.releaseTimer = Timer()
                    buff.releaseTimer.schedule(
                        buff.ReleaseTask(),
                        buff.initialReleaseDelayMS,
                        buff.sequentialReleaseDelayMS
                    )
                }

                val tempData = decodedData.first
                val playSSRC = targetId

                //Submit the audio to be temporarily buffered, it will be discarded later if
                //needed
                clientChan.qpb.buffer(playSSRC, tempData)
                // Returning here keeps the direct playPCM path below from also playing this
                // packet.
                return
            }

            // Direct playback is skipped while quick playback is already playing.
            if(!clientChan.quickPlaybackPlaying) {
                clientChan.playPCM(decodedData.first)
            }
        }
    }

    override fun onSendQueueEmpty() {
    }

    override fun onDisconnection(finalized: Boolean) {
        if (null != listener) {
            val clientChan: ClientChannel = (listener as ClientChannel?)!!

            // Only a finalized disconnection while the channel is on triggers a reconnect.
            if (finalized && clientChan.on) {
                clientChan.killReservationRemakeTimer()
                clientChan.scheduleRemakeReservation()

                // Update the status according to the remake state.

                clientChan.countReservationRemakes++
                clientChan.connectionAttemptSource = if ((clientChan.countReservationRemakes == 1)
                ) ClientChannel.ConnectionAttemptSource.AUTOMATIC
                else ClientChannel.ConnectionAttemptSource.UNEXPECTED

                clientChan.connect(false)
            }
        }
    }
}
