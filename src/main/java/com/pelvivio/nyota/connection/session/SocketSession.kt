/*
 * Sorts each received datagram into JSP control packets, RTCP packets or RTP audio, and queues
 * outgoing bytes on the shared UDPSocket. The JSP handshake works in steps. onConnected sends a
 * type 20 join request, the type 0 branch answers the server with a SHA-256 signature, and type 2
 * completes the link. Type 2 then starts pings, RTCP reports, the probe and time-sync timers and
 * connection analytics. RTCP traffic updates the member list, a running average message size and
 * the telemetry handlers on the RtcpHandler. RTP audio is decoded and queued per sender SSRC on
 * the ClientChannel. A packet whose handler field is null is dropped, so the handlers must be set
 * before their traffic arrives.
 */
package com.pelvivio.nyota.connection.session

import android.os.SystemClock
import android.util.Log

import androidx.core.util.Pair

import com.pelvivio.nyota.MixpanelAnalyticsListener
import com.pelvivio.nyota.SoundPlayerConnectRunnable
import com.pelvivio.nyota.TimedReleasePriorityBlockingQueue
import com.pelvivio.nyota.channelSlot.ChannelSlot.ConnectionState
import com.pelvivio.nyota.connection.ActiveBridgeTimeoutTask
import com.pelvivio.nyota.api.responses.ResCommsReservation
import com.pelvivio.nyota.connection.ChannelConnection
import com.pelvivio.nyota.connection.ClientChannel
import com.pelvivio.nyota.connection.RtcpHandler
import com.pelvivio.nyota.connection.RtcpHandlerByeSourceFilter
import com.pelvivio.nyota.connection.RtpHandler
import com.pelvivio.nyota.connection.socket.UDPSocket
import com.pelvivio.nyota.connection.telemetry.ProbePayload
import com.pelvivio.nyota.connection.telemetry.ProbeSendTask
import com.pelvivio.nyota.connection.telemetry.ProbeType
import com.pelvivio.nyota.connection.telemetry.TimeSyncPayload
import com.pelvivio.nyota.connection.telemetry.TimeSyncSendTask
import com.pelvivio.nyota.connection.telemetry.TransmissionControl
import com.pelvivio.nyota.connection.telemetry.TransmissionControlPacketPayload
import com.pelvivio.nyota.connection.telemetry.TransmissionControlPacketType
import com.pelvivio.nyota.dataObjects.ActiveBridgeStatus
import com.pelvivio.nyota.dataObjects.CommsAgency
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.dataObjects.Tone
import com.pelvivio.nyota.overlay.RadioCore
import com.pelvivio.rtpjava.RTCPApp
import com.pelvivio.rtpjava.RTCPAppPacketType
import com.pelvivio.rtpjava.RTCPBye
import com.pelvivio.rtpjava.RTCPMember
import com.pelvivio.rtpjava.RTCPMessage
import com.pelvivio.rtpjava.RTCPSourceDescriptor
import com.pelvivio.rtpjava.RTCPUtil
import com.pelvivio.rtpjava.RTPHeader

import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.time.Instant
import java.util.Optional
import java.util.Timer
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds per-session state shared by the three entry points. write checks disconnecting and the
 * socket, onDataReceived reads the three handler fields, and onConnected and onAllPacketsSent
 * reach into handlers owned by the listener ChannelConnection.
 */
class SocketSession (
    reservation: ResCommsReservation,
    val sessionName: String,
    val listener: ChannelConnection,
    val socket: UDPSocket
) {

    /**
     * Makes onConnected send the join request and arm its timeout at most once per session. It is
     * set before the jspHandler null check, so a call made while jspHandler is null still uses up
     * that single chance.
     */
    var hasConnected: Boolean = false
    /**
     * Checked first in write: while it is true, every buffer is dropped without a log line and
     * without calling onDisconnection. The init block sets it to true, so write queues nothing
     * until it is set to false.
     */
    var disconnecting: Boolean

    /**
     * Receives every datagram that is neither JSP nor recognised RTCP; while null, such datagrams
     * are dropped.
     */
    var rtpHandler: RtpHandler? = null
    /**
     * Receives datagrams whose first byte is 0 to 21. While it is null those packets are parsed
     * and then ignored, and onConnected sends nothing.
     */
    var jspHandler: JspHandler? = null
    /**
     * Receives datagrams that RTCPUtil.rtcpType recognises. This is the session's own handler;
     * onAllPacketsSent and the RTP path instead use the rtcpHandler of a ChannelConnection.
     */
    var rtcpHandler: RtcpHandler? = null

    /**
     * Runs a pending disconnect callback once outgoing packets have drained. The callback and its
     * backup timer live on the ChannelConnection's RtcpHandler; if the handler or the callback is
     * missing, the method does nothing.
     */
    fun onAllPacketsSent(){

        val rtcpHandler: RtcpHandler = listener.rtcpHandler ?: return
        val finalCallback: Runnable = rtcpHandler.pendingDisconnectCallback ?: return

        // The callback field is cleared and the timer cancelled before the callback runs, so it
        // runs at most once: a second drain, or a timer that has not yet fired, finds nothing
        // pending.
        rtcpHandler.pendingDisconnectCallback = null
        rtcpHandler.pendingDisconnectTimer?.cancel()
        rtcpHandler.pendingDisconnectTimer = null

        finalCallback.run()

    }

    /**
     * Starts the JSP join by sending a type 20 packet whose payload is the room id, the literal
     * mux/udp and the accessor id, joined by colons. For example, room 42 and accessor 7 give
     * "42:mux/udp:7".
     */
    fun onConnected() {
        if(hasConnected) return
        hasConnected = true
        val jspHandler: JspHandler = jspHandler ?: return
        val payload: String = "${jspHandler.roomId}:mux/udp:${jspHandler.accessorId}"
        val packet: ByteArray = JSPPacket.fromPayload(JSPPacket.Type(20), payload)
        jspHandler.session.write(packet)
        // If CONNECTED (type 2) does not arrive within 2000 ms, the connection counts as lost. The
        // type 2 branch cancels this.
        jspHandler.jspHandshakeFuture = jspHandler.scheduler.schedule(JspHandlerDisconnectTask(jspHandler), 2000, TimeUnit.MILLISECONDS)
    }

    /**
     * Routes one datagram by its leading bytes. The JSP test runs first, so any datagram whose
     * first byte is 0 to 21 is never tried as RTCP or RTP. Of the rest, anything RTCPUtil.rtcpType
     * recognises goes to the RTCP branch and everything else is treated as RTP.
     */
    fun onDataReceived(data: ByteArray) {
        // Returns a packet only when the first byte lies between 0 and 21; that range alone
        // already implies the top-two-bits and sign checks. The remaining bytes, possibly none,
        // become a UTF-8 payload string. Example: bytes 02 41 give type 2 with payload "A"; a
        // first byte of 0x80 is negative as a Kotlin Byte and gives null.
        fun parsePayload(rawData: ByteArray): JSPPacket? {
            if (rawData.isEmpty()) return null
            val packetType = rawData[0]
            return if ((packetType.toInt() shr 6) == 0
                && (packetType >= 0)
                && (packetType <= 21)) {
                // A one-byte datagram yields an empty payload string.
                val payload = if (rawData.size > 1) rawData.copyOfRange(1, rawData.size) else ByteArray(0)
                val packet = JSPPacket()
                packet.type = packetType.toInt()
                packet.payloadString = String(payload, StandardCharsets.UTF_8)
                packet
            } else {
                null
            }
        }

        // Attempt to parse the packet as a JSP payload
        val jspPacket = parsePayload(data)
        if (jspPacket != null) {
            val jspHandler = jspHandler
            if (jspHandler != null) {
                // Only types 0 to 4 are acted on; types 5 to 21 are accepted as JSP and then
                // dropped without effect.
                when (jspPacket.type) {
                    0 -> {
                        // HANDSHAKE
                        val payload = jspPacket.payloadString
                        // Stays empty if SHA-256 is unavailable. In that case a type 21 reply with
                        // an empty payload is still sent.
                        var signature = ""
                        try {
                            val token = jspHandler.reservation.mux.token
                            val messageDigest = MessageDigest.getInstance("SHA-256")
                            // The signature is SHA-256 over the reservation's mux token with the
                            // received payload appended, encoded as UTF-8.
                            val data = "$token$payload"
                            val encodedHash = messageDigest.digest(data.toByteArray(StandardCharsets.UTF_8))
                            // Signum 1 makes BigInteger treat the digest as positive, and
                            // toString(16) drops leading zero digits. The loop pads back to the 64
                            // lowercase hex digits of a 32-byte digest. For example, a digest
                            // whose first byte is 0x0a prints as 63 digits and gets one '0' in
                            // front.
                            val number = BigInteger(1, encodedHash)
                            val hexString = StringBuilder(number.toString(16))
                            while (hexString.length < 64) {
                                hexString.insert(0, '0')
                            }
                            signature = hexString.toString()
                        } catch (e: NoSuchAlgorithmException) {
                            Log.e(jspHandler.LOGTAG, "No matching algorithm", e)
                        }
                        // The type 21 reply carries the hex signature and is written even when the
                        // signature is empty.
                        val handshakePayload = JSPPacket.fromPayload(JSPPacket.Type(21), signature)
                        jspHandler.session.write(handshakePayload)
                    }
                    2 -> {
                        // CONNECTED
                        jspHandler.jspHandshakeFuture?.cancel(false)
                        // Ping state is reset so that a reconnect starts with an empty ping window
                        // and sends a fresh first ping.
                        jspHandler.pings.pingWindow.clear()
                        jspHandler.sentFirstPing = false
                        jspHandler.scheduleNextPing()
                        val rtcpHandler = jspHandler.listener.rtcpHandler
                        if (rtcpHandler != null) {
                            // The RTCP side is marked open before its SDES reports and telemetry
                            // timers are started.
                            rtcpHandler.isOpen = true
                            rtcpHandler.scheduleNextRTCPSDES(true)
                            val probeHandler = rtcpHandler.probeHandler
                            // Any earlier probe timer is cancelled before a new one is made, so
                            // repeated CONNECTED packets leave a single probe timer. The new timer
                            // sends its first probe after 1000 ms and then one every 1000 ms.
                            probeHandler.probeTimer?.cancel()
                            probeHandler.probeTimer = Timer().apply {
                                schedule(ProbeSendTask(probeHandler), 1000, 1000)
                            }
                            val timeSyncHandler = rtcpHandler.timeSyncHandler
                            timeSyncHandler.timer.cancel() //There might be a timer running from a previous connection
                            // A cancelled java.util.Timer cannot take new tasks, so a fresh Timer
                            // is created. Its first run and its period both equal
                            // timeSyncHandler.interval.
                            timeSyncHandler.timer = Timer().apply {
                                schedule(TimeSyncSendTask(timeSyncHandler), timeSyncHandler.interval, timeSyncHandler.interval)
                            }
                        }
                        val clientChannelListener = jspHandler.listener.listener
                        if (clientChannelListener != null) {
                            clientChannelListener as ClientChannel
                            // Status goes back to unknown and the reservation remake counter
                            // restarts from zero once a connection is established.
                            clientChannelListener.setConnectionStatus(ConnectionState.CONNECTION_STATE_UNKNOWN)
                            clientChannelListener.countReservationRemakes = 0

                            if (clientChannelListener.canPlayConnectionSound) {

                                // The connect sound plays only for attempts not marked AUTOMATIC,
                                // such as the forced reconnect in the PERMISSION_RESET branch. It
                                // plays on its own thread so the receive path is not held up.
                                if(clientChannelListener.connectionAttemptSource != ClientChannel.ConnectionAttemptSource.AUTOMATIC){
                                    clientChannelListener.soundPlayer?.let { player ->
                                        Thread(SoundPlayerConnectRunnable(player)).start()
                                    }
                                }

                            }

                            // Analytics label for what started this connection attempt, by source ordinal
                            val trigger: String = when(clientChannelListener.connectionAttemptSource?.ordinal) {
                                // Worked mapping: ordinal 1 gives Network and 2 gives Watchdog.
                                // Ordinal 0, any other value and a null source all give Manual.
                                1 -> "Network"
                                2 -> "Watchdog"
                                else -> "Manual"
                            }

                            val channel: CommsChannel = clientChannelListener.channel
                            clientChannelListener.connectionListener?.analyticsListener?.let { analytics ->
                                val props = HashMap<String, String>()
                                // The event is sent only when the channel id maps to an agency in
                                // the active repository; otherwise no analytics are sent for this
                                // connection.
                                val agency: Optional<CommsAgency> = analytics.activeCommsRepo.getAgencyByChannelId(channel.id)
                                if (agency.isPresent) {
                                    props["Trigger"] = trigger
                                    props["Channel Name"] = channel.name
                                    analytics.sendCustomEvent("Comms/ROIP/Channel/ChannelConnected", props, agency.get())
                                }
                            }
                            // Cleared only after the sound check and the trigger label have read
                            // it. A later attempt that does not set it again is therefore reported
                            // as Manual and plays the sound.
                            clientChannelListener.connectionAttemptSource = null

                            // While bridge status is unknown, ActiveBridgeTimeoutTask runs once
                            // after 5000 ms.
                            if (clientChannelListener.channel.activeBridgeStatus == ActiveBridgeStatus.UNKNOWN) {
                                clientChannelListener.activeBridgeConnectionTimer = Timer().apply {
                                    schedule(ActiveBridgeTimeoutTask(clientChannelListener), 5000)
                                }
                            }
                        }
                    }
                    // Types 1 and 3 are handled the same way: the existing remake timer is killed
                    // and a new reservation remake is scheduled. Nothing happens if the
                    // ChannelConnection has no listener.
                    1, 3 -> {
                        // Remake the reservation
                        val clientChannelListener = jspHandler.listener.listener
                        if (clientChannelListener != null) {
                            val clientChannel = clientChannelListener as ClientChannel
                            clientChannel.killReservationRemakeTimer()
                            clientChannel.scheduleRemakeReservation()
                        }
                    }
                    4 -> {
                        // PING
                        jspHandler.flagPingAnswered = true
                    }
                }
            }
        } else {
            // Reached only when the first byte is outside 0 to 21. If rtcpType returns -1, the
            // datagram goes to the RTP branch instead.
            if (RTCPUtil.rtcpType(data) != -1) {
                // The packet is most likely to be an RTCP packet
                val rtcpHandler = rtcpHandler
                if (rtcpHandler != null) {
                    val LOGTAG = rtcpHandler.LOGTAG
                    // Datagrams shorter than 8 bytes are dropped. APP, SDES and BYE are parsed
                    // into their message classes. Other RTCP types continue with a null message,
                    // which skips the size average and matches none of the type branches below.
                    val parsed: Pair<Int, RTCPMessage?>? = if (data.size >= 8) {
                        val rtcpType = RTCPUtil.rtcpType(data)
                        if (rtcpType == RTCPUtil.PacketTypes.RTCP_APP) {
                            // Length field of the header, in 32-bit words
                            val declaredLength = ((data[2].toInt() and 0xff) shl 8 or (data[3].toInt() and 0xff) + 1) * 4
                            // Example: length bytes 0 and 2 give (0 or 3) × 4 = 12. The APP packet
                            // is kept only if the datagram holds at least that many bytes and at
                            // least 12 bytes overall.
                            if (declaredLength <= data.size && data.size >= 12) {
                                val app = RTCPApp()
                                app.parse(data)
                                Pair<Int, RTCPMessage?>(rtcpType, app)
                            } else {
                                Log.w(LOGTAG, "RTCP APP packet invalid: declared=$declaredLength actual=${data.size}; discarding")
                                null
                            }
                        } else if (rtcpType == RTCPUtil.PacketTypes.RTCP_SDES) {
                            val descriptor = RTCPSourceDescriptor()
                            descriptor.parse(data)
                            Pair<Int, RTCPMessage?>(rtcpType, descriptor)
                        } else if (rtcpType == RTCPUtil.PacketTypes.RTCP_BYE) {
                            val bye = RTCPBye()
                            bye.parse(data)
                            Pair<Int, RTCPMessage?>(rtcpType, bye)
                        } else {
                            Pair<Int, RTCPMessage?>(rtcpType, null)
                        }
                    } else {
                        null
                    }
                    // Null means the datagram was too short or its APP length check failed, and
                    // the whole datagram is discarded.
                    if (parsed == null) {
                        return
                    }
                    val packetType: Int = parsed.first
                    val messageParsed: RTCPMessage? = parsed.second
                    if (messageParsed != null) {
                        // Each parsed message adds its length plus 28 to a window of the last 16
                        // samples, and averageRTCPMessageSize is the mean of that window. For
                        // example, samples 100 and 120 give 110.0, and the 17th sample pushes out
                        // the oldest.
                        val calculatedMessageSize = messageParsed.length() + 28
                        rtcpHandler.rtcpMessageSizeData.add(calculatedMessageSize)
                        if (rtcpHandler.rtcpMessageSizeData.size > 16) {
                            rtcpHandler.rtcpMessageSizeData.removeAt(0)
                        }
                        if (rtcpHandler.rtcpMessageSizeData.isNotEmpty()) {
                            var sum = 0
                            for (i in rtcpHandler.rtcpMessageSizeData) {
                                sum += i
                            }
                            rtcpHandler.averageRTCPMessageSize = sum.toDouble() / rtcpHandler.rtcpMessageSizeData.size
                        }
                    }
        
                    if (packetType == RTCPUtil.PacketTypes.RTCP_APP) {
                        val app = messageParsed as RTCPApp
        
                        // APP packets must carry the name NYOT; any other name is logged and the
                        // packet dropped.
                        if (app.name != "NYOT") {
                            Log.e(LOGTAG, "Wrong message name; expected NYOT, got " + app.name)
                            return
                        }
        
                        // Subtypes that map to UNKNOWN are logged and dropped before the when
                        // below.
                        val subtype = RTCPAppPacketType.fromInt(app.subtype)
        
                        if (subtype == RTCPAppPacketType.UNKNOWN) {
                            Log.e(LOGTAG, "Unknown message subtype. Got " + app.subtype)
                            return  // Unknown message type or other error
                        }
        
                        when (subtype) {
                            // PERMISSION_RESET payload layout: byte 1 holds the length of a name
                            // starting at byte 2, and JSON follows the name. With a name length of
                            // 10, the name fills bytes 2 to 11 and the JSON starts at byte 12.
                            RTCPAppPacketType.PERMISSION_RESET -> {
                                Log.i(LOGTAG, String(app.payload, StandardCharsets.UTF_8).trim())
                                var accessorId: Int? = null
                                if (app.subtype == RTCPAppPacketType.PERMISSION_RESET.value) {
                                    val payload = app.payload
                                    val nameSize: Byte = if (payload.size > 1) payload[1] else 0
                                    val nameEnd = (nameSize.toInt() and 0xff) + 2
                                    // A zero name length, a name running past the payload, or JSON
                                    // without an integer accessor_id leaves accessorId null, and
                                    // the packet is ignored.
                                    if (nameSize.toInt() != 0 && nameEnd <= payload.size) {
                                        try {
                                            val json = String(payload.copyOfRange(nameEnd, payload.size), StandardCharsets.UTF_8).trim()
                                            accessorId = JSONObject(json).getInt("accessor_id")
                                        } catch (e: JSONException) {
                                            accessorId = null
                                        }
                                    }
                                }
                                if (accessorId == null) {
                                    return
                                }
                                val clientChannelListener = rtcpHandler.listener
                                if (clientChannelListener != null) {
                                    clientChannelListener as ClientChannel
                                    // Only a reset naming this channel's own accessor, on a
                                    // channel with a connectionListener, forces a reconnect. The
                                    // attempt is marked AUTOMATIC before disconnect and
                                    // connect(true), so if the mark is still set when CONNECTED
                                    // arrives, the connect sound is skipped.
                                    if (clientChannelListener.connectionListener != null &&
                                        accessorId == clientChannelListener.member.accessorId) {
                                        clientChannelListener.connectionAttemptSource = ClientChannel.ConnectionAttemptSource.AUTOMATIC
                                        clientChannelListener.disconnect()
                                        clientChannelListener.connect(true)
                                    }
                                }
                            }
        
                            RTCPAppPacketType.TONE_DETECTED -> {
                                Log.i(LOGTAG, String(app.payload, StandardCharsets.UTF_8).trim())
                                // TONE_DETECTED uses the same name-length layout. The trimmed name
                                // must read selcal:dualtone:detected, and the JSON after it must
                                // contain a string code. Each failure is logged and the packet
                                // dropped.
                                var code: String? = null
                                if (app.subtype == RTCPAppPacketType.TONE_DETECTED.value) {
                                    val payload = app.payload
                                    val nameSize: Byte = if (payload.size > 1) payload[1] else 0
                                    val nameEnd = (nameSize.toInt() and 0xff) + 2
                                    if (nameSize.toInt() == 0) {
                                        Log.w(LOGTAG, "No namesize on APP packet, discarding")
                                    } else if (nameEnd > payload.size) {
                                        Log.w(LOGTAG, "APP packet name size exceeds payload length, discarding")
                                    } else {
                                        // The name is taken from bytes 2 up to nameEnd, exclusive,
                                        // and trimmed before the comparison.
                                        val name = String(payload.copyOfRange(2, nameEnd), StandardCharsets.UTF_8).trim()
                                        if (name != "selcal:dualtone:detected") {
                                            Log.w(LOGTAG, "App packet payload was not \"selcal:dualtone:detected\", discarding")
                                        } else {
                                            try {
                                                val json = String(payload.copyOfRange(nameEnd, payload.size), StandardCharsets.UTF_8).trim()
                                                code = JSONObject(json).getString("code")
                                            } catch (e: JSONException) {
                                                Log.e(LOGTAG, "parseToneDetection exception parsing packet: ", e)
                                                code = null
                                            }
                                        }
                                    }
                                }
                                if (code == null) {
                                    return
                                }
        
                                val clientChannelListener = rtcpHandler.listener
                                if (clientChannelListener != null) {
                                    clientChannelListener as ClientChannel
                                    // Muted state is captured before any toggle so the analytics
                                    // event can report the state both before and after.
                                    val previousMuted: Boolean = clientChannelListener.muted

                                    // The detected code is matched against the channel's tone
                                    // selections by toneId; the first match wins.
                                    val possibleTone = clientChannelListener.channel.toneSelections.stream()
                                        .filter { code == it.toneId }.findFirst()

                                    // Only a muted channel with an enabled matching tone is
                                    // toggled, so a detection here never mutes a channel that is
                                    // unmuted.
                                    if (clientChannelListener.muted && possibleTone.isPresent && possibleTone.get().enabled) {
                                        clientChannelListener.toggleMute(ClientChannel.ClientChannelListener.MuteTrigger.Tone)
                                    }

                                    if (clientChannelListener.connectionListener != null) {
                                        val radioChannelName: String = clientChannelListener.channel.name
                                        val newMuted: Boolean = clientChannelListener.muted
                                        val radioCore: RadioCore = clientChannelListener.connectionListener
                                        // Whether this channel is the radio's top channel is
                                        // passed to setChannelLocation for the event properties.
                                        val isTopChannel: Boolean = clientChannelListener.equals(radioCore.topChannel)
                                        radioCore.analyticsListener?.let { analytics ->
                                            val possibleAgency: Optional<CommsAgency> = analytics.activeCommsRepo.getAgencyByChannelId(clientChannelListener.channel.id)
                                            if (possibleAgency.isPresent) {
                                                // Name and frequencies stay "(Unknown)" when no
                                                // selection matches the code, or when the agency has
                                                // no tone with that id. Frequencies are written as
                                                // A/B, for example 600/800.
                                                var toneName = "(Unknown)"
                                                val toneFrequencies: String
                                                val toneEnabled: Boolean
                                                if (possibleTone.isPresent) {
                                                    val toneId = possibleTone.get().toneId
                                                    val possibleDetectedTone: Optional<Tone> = possibleAgency.get().tones.stream()
                                                        .filter { it.id == toneId }.findFirst()
                                                    if (possibleDetectedTone.isPresent) {
                                                        toneName = possibleDetectedTone.get().name
                                                        toneFrequencies = "${possibleDetectedTone.get().frequencyA}/${possibleDetectedTone.get().frequencyB}"
                                                    } else {
                                                        toneFrequencies = "(Unknown)"
                                                    }
                                                    toneEnabled = possibleTone.get().enabled
                                                } else {
                                                    toneFrequencies = "(Unknown)"
                                                    // With no matching selection, the event reports the
                                                    // tone as disabled.
                                                    toneEnabled = false
                                                }
                                                val props = HashMap<String, String>()
                                                props["Channel State Before"] = if (previousMuted) "Muted" else "Unmuted"
                                                props["Channel State After"] = if (newMuted) "Muted" else "Unmuted"
                                                MixpanelAnalyticsListener.setBooleanProp(props, "Tone Enabled", toneEnabled)
                                                props["Tone Name"] = toneName
                                                props["Tone Frequencies"] = toneFrequencies
                                                props["Channel Name"] = radioChannelName
                                                MixpanelAnalyticsListener.setChannelLocation(props, isTopChannel)
                                                analytics.sendCustomEvent("Comms/ROIP/ToneDetection/ToneReceived", props, possibleAgency.get())
                                            }
                                        }
                                    }
        
                                }
                            }

                            // Probe payload layout, read big-endian by DataInputStream: a version
                            // byte that must be 2, a type byte, then two 32-bit ints. Payloads
                            // under 12 bytes are rejected before any read.
                            ProbePayload.appSubtype -> {
                                val probePacket: ProbePayload? = if (app.subtype != ProbePayload.appSubtype.value) {
                                    Log.w("ProbePacket", "Not a probe packet; expected packet subtype 1, got " + app.subtype)
                                    null
                                } else {
                                    val payload = app.payload
                                    if (payload.size < 12) {
                                        Log.w("ProbePacket", "Not a valid probe packet; expected length >=12, got " + payload.size)
                                        null
                                    } else {
                                        val stream = DataInputStream(ByteArrayInputStream(payload))
                                        try {
                                            val version = stream.readUnsignedByte()
                                            if (version == 2) {
                                                val typeValue = stream.readUnsignedByte()
                                                // A type byte with no ProbeType entry falls back to
                                                // INVALID, and the packet is dropped.
                                                val type = ProbeType.entries.firstOrNull { it.value == typeValue } ?: ProbeType.INVALID
                                                if (type == ProbeType.INVALID) {
                                                    Log.w("ProbePacket", "Not a valid probe packet; expected type 0 or 1, got $typeValue")
                                                    null
                                                } else {
                                                    val first = stream.readInt()
                                                    val second = stream.readInt()
                                                    ProbePayload(type, first, second)
                                                }
                                            } else {
                                                Log.w("ProbePacket", "Not a valid probe packet; expected version 2, got $version")
                                                null
                                            }
                                        } catch (e: Exception) {
                                            Log.e("ProbePacket", "Could not parse transmission control packet: ", e)
                                            null
                                        }
                                    }
                                }
                                if (probePacket == null) {
                                    return
                                }

                                // Only KEV probes update lastProbeSeen. Others are parsed and
                                // dropped.
                                if (probePacket.type == ProbeType.KEV) {
                                    rtcpHandler.probeHandler.lastProbeSeen = probePacket.probeSequence
                                }
                            }

                            TimeSyncPayload.appSubtype -> {
                                val timeSyncPayload: TimeSyncPayload? = if (app.subtype != TimeSyncPayload.appSubtype.value) {
                                    Log.w("TimeSyncPayload", "Not a time sync packet; expected packet subtype " + TimeSyncPayload.appSubtype.value + ", got " + app.subtype)
                                    null
                                } else {
                                    val payload = app.payload
                                    // Arrival time is taken before parsing, in microseconds of
                                    // elapsedRealtimeNanos. That clock counts from boot, including
                                    // sleep, so the value is not wall-clock time.
                                    val receivedAt = (SystemClock.elapsedRealtimeNanos() / 1000).toULong()
                                    // 26 bytes is exactly a version byte, a type byte and three
                                    // 64-bit values: 1 + 1 + 3 × 8.
                                    if (payload.size < 26) {
                                        Log.w("TimeSyncPayload", "Not a valid time sync packet; expected length >= 26, got " + payload.size)
                                        null
                                    } else {
                                        val stream = DataInputStream(ByteArrayInputStream(payload))
                                        try {
                                            val version = stream.readUnsignedByte()
                                            if (version == 1) {
                                                val typeValue = stream.readUnsignedByte()
                                                val type = TimeSyncPayload.Type.entries.firstOrNull { it.value == typeValue } ?: TimeSyncPayload.Type.INVALID
                                                if (type == TimeSyncPayload.Type.INVALID) {
                                                    Log.w("TimeSyncPayload", "Not a valid time sync packet; expected type 0 or 1, got $typeValue")
                                                    null
                                                } else {
                                                    // Signed longs are reinterpreted as unsigned, so a
                                                    // value with the top bit set becomes a large
                                                    // positive number instead of a negative one.
                                                    val first = stream.readLong().toULong()
                                                    val second = stream.readLong().toULong()
                                                    val third = stream.readLong().toULong()
                                                    TimeSyncPayload(type, first, second, third, receivedAt)
                                                }
                                            } else {
                                                Log.w("TimeSyncPayload", "Not a valid time sync packet; expected version 1, got $version")
                                                null
                                            }
                                        } catch (e: Exception) {
                                            Log.e("TimeSyncPayload", "Could not parse time sync packet: ", e)
                                            null
                                        }
                                    }
                                }
                                if (timeSyncPayload == null) {
                                    return
                                }

                                // Only time sync responses are queued.
                                if (timeSyncPayload.type == TimeSyncPayload.Type.RESPONSE) {
                                    // Response packets are appended to the time-sync handler's
                                    // response queue; request packets are parsed and dropped.
                                    rtcpHandler.timeSyncHandler.responses.add(timeSyncPayload)
                                }
                            }

                            TransmissionControlPacketPayload.appSubtype -> {
                                val transmissionControlPacketPayload: TransmissionControlPacketPayload? = if (app.subtype != TransmissionControlPacketPayload.appSubtype.value) {
                                    Log.w("TransmissionControlPacket", "Not a control packet; expected packet subtype 3, got " + app.subtype)
                                    null
                                } else {
                                    val payload = app.payload
                                    // 15 bytes matches the version, type and status bytes, a
                                    // 32-bit int and a 64-bit long: 1 + 1 + 1 + 4 + 8.
                                    if (payload.size < 15) {
                                        Log.w("TransmissionControlPacket", "Not a valid control packet; expected length >=15, got " + payload.size)
                                        null
                                    } else {
                                        val stream = DataInputStream(ByteArrayInputStream(payload))
                                        try {
                                            val version = stream.readUnsignedByte()
                                            if (version == 2) {
                                                val typeValue = stream.readUnsignedByte()
                                                val type = TransmissionControlPacketType.entries.firstOrNull { it.value == typeValue } ?: TransmissionControlPacketType.INVALID
                                                if (type == TransmissionControlPacketType.INVALID) {
                                                    Log.w("TransmissionControlPacket", "Not a valid control packet; expected type in range 1-6, got $typeValue")
                                                    null
                                                } else {
                                                    val statusCode = stream.readUnsignedByte()
                                                    // A nonzero status code drops the packet before the
                                                    // int and long are read.
                                                    if (statusCode != 0) {
                                                        Log.w("TransmissionControlPacket", "Not a valid control packet; expected statusCode to be 0, got $statusCode")
                                                        null
                                                    } else {
                                                        val intValue = stream.readInt()
                                                        val longValue = stream.readLong()
                                                        // The status code, which is always 0 at this point,
                                                        // is passed last to the constructor.
                                                        TransmissionControlPacketPayload(type, intValue, longValue, statusCode)
                                                    }
                                                }
                                            } else {
                                                Log.w("TransmissionControlPacket", "Not a valid control packet; expected version 2, got $version")
                                                null
                                            }
                                        } catch (e: Exception) {
                                            Log.e("TransmissionControlPacket", "Could not parse transmission control packet: ", e)
                                            null
                                        }
                                    }
                                }
                                if (transmissionControlPacketPayload == null) {
                                    return
                                }

                                // Only KEY_IN and KEY_OUT are answered, each by passing the
                                // received payload to sendReceivedPacket; other valid types are
                                // parsed and then ignored.
                                val transmissionControl: TransmissionControl = rtcpHandler.transmissionControl

                                // Acknowledge by packet type
                                when (transmissionControlPacketPayload.type) {
                                    // KEY_IN is acknowledged with KEY_IN_RCV and KEY_OUT with
                                    // KEY_OUT_RCV.
                                    TransmissionControlPacketType.KEY_IN -> {
                                        transmissionControl.sendReceivedPacket(TransmissionControlPacketType.KEY_IN_RCV, transmissionControlPacketPayload)
                                    }

                                    TransmissionControlPacketType.KEY_OUT -> {
                                        transmissionControl.sendReceivedPacket(TransmissionControlPacketType.KEY_OUT_RCV, transmissionControlPacketPayload)
                                    }

                                    else -> {
                                        // Nothing to acknowledge
                                    }
                                }
                            }

                            else -> {
                                // Unknown message subtype
                            }
                        }
                    } else if (packetType == RTCPUtil.PacketTypes.RTCP_SDES) {
                        // Each SDES entry is matched to a member by source id while the member
                        // list is locked. A missing member is created and appended, and the member
                        // is then updated from the entry.
                        val update = messageParsed as RTCPSourceDescriptor
                        for (entry in update.entries) {
                            val sourceId = entry.id
                            var member: RTCPMember? = null
                            synchronized(rtcpHandler.rtcpMembers) {
                                for (m in rtcpHandler.rtcpMembers) {
                                    if (m.sourceId == sourceId) {
                                        member = m
                                        break
                                    }
                                }
                            }
                            if (member == null) {
                                member = RTCPMember(sourceId)
                                rtcpHandler.rtcpMembers.add(member)
                            }
                            member.update(entry)
                    
                            // onActiveBridgeEvent(true) fires for every entry whose updated member
                            // reports an active bridge, so one SDES packet can fire it more than
                            // once.
                            if (member.activeBridge) {
                                val clientChannelListener = rtcpHandler.listener
                                if (clientChannelListener != null) {
                                    clientChannelListener as ClientChannel
                                    clientChannelListener.onActiveBridgeEvent(true)
                                }
                            }
                        }
                        // Called once after the loop, when every entry has been applied.
                        update.free()
                    } else if (packetType == RTCPUtil.PacketTypes.RTCP_BYE) {
                        // Members that said goodbye leave the session
                        val byeMessage = messageParsed as RTCPBye
                        // removeIf passes each member to the filter built from this BYE and
                        // removes those it accepts.
                        rtcpHandler.rtcpMembers.removeIf(RtcpHandlerByeSourceFilter(byeMessage)::invoke)
                    }
                }
            } else {
                // Assume it's an RTP packet
                val rtpHandler = rtpHandler
                if (rtpHandler != null) {
                    var rtp: android.util.Pair<ByteArray, RTPHeader>? = null
            
                    // An empty datagram is logged and skipped. Otherwise the header is parsed and
                    // the bytes after rtpHeader.size() become the payload, paired with the header
                    // for decoding.
                    if (data.isNotEmpty()) {
                        val rtpHeader = RTPHeader()
                        rtpHeader.parse(data, data.size)
                        val remainder = data.copyOfRange(rtpHeader.size(), data.size)
                        rtp = android.util.Pair(remainder, rtpHeader)
                    } else {
                        Log.e("RTPEncoderDecoder", "Skipping invalid RTP packet")
                    }
            
                    if (rtp != null) {
                        // decode yields PCM together with its header, or null, which drops the
                        // packet; pcmData.second.sSrc identifies the sender.
                        val pcmData = rtpHandler.audioCodec.decode(rtp)
                        if (pcmData != null) {
                            val clientChannelListener = rtpHandler.listener
                            if (clientChannelListener != null) {
                                clientChannelListener as ClientChannel
                        
                                val senders = ArrayList<RTCPMember>()
                                // With a channel connection, audio goes through per-sender
                                // buffering. Without one, it is played directly unless quick
                                // playback is already playing.
                                if (clientChannelListener.channelConnection != null) {
                                    // Find the originator of the RTP packet and update our RTCP member data
                                    val senderId: Long = pcmData.second.sSrc
                                    val rtcpHandler = clientChannelListener.channelConnection.rtcpHandler
                                    val sender = if (rtcpHandler != null) {
                                        var sender: RTCPMember? = null
                                        // The member list is searched under its lock, and the
                                        // matching member is marked as speaking. senders stays
                                        // empty if no member has this SSRC.
                                        synchronized(rtcpHandler.rtcpMembers) {
                                            for (rtcpMember in rtcpHandler.rtcpMembers) {
                                                if (rtcpMember.sourceId == senderId) {
                                                    rtcpMember.markAsSpeaking()
                                                    sender = rtcpMember
                                                    break
                                                }
                                            }
                                        }
                                        sender
                                    } else {
                                        null
                                    }
                            
                                    if (sender != null) {
                                        senders.add(sender)
                                    }
                            
                                    // The first packet from a new SSRC creates its queue, records
                                    // when that sender started, and pushes the handler's current
                                    // speaking list to sendersUpdated, or an empty list if there
                                    // is no handler.
                                    var pq = clientChannelListener.rtpBuffers[senderId]

                                    if (pq == null) {
                                        pq = TimedReleasePriorityBlockingQueue(senderId, clientChannelListener)
                                        clientChannelListener.rtpBuffers[senderId] = pq
                                        clientChannelListener.transmissionStartMap[senderId] = Instant.now()
                                        val updatedSenders = clientChannelListener.channelConnection.rtcpHandler?.speakingMembers ?: ArrayList<RTCPMember>()
                                        clientChannelListener.sendersUpdated(updatedSenders)
                                    }

                                    // The queue starts releasing on its first item.
                                    pq.addItem(ClientChannel.RTPMessage(pcmData, senders))
                            
                                    // The same PCM is also passed to qpb, keyed by sender SSRC,
                                    // alongside the timed queue.
                                    val b: ByteArray = pcmData.first
                                    val qpb = clientChannelListener.qpb
                                    qpb.buffer(senderId, b)

                                } else if (!clientChannelListener.quickPlaybackPlaying) {
                                    // Direct playback is skipped while quick playback is playing,
                                    // so this packet is dropped instead of overlapping it.
                                    clientChannelListener.playPCM(pcmData.first)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues one buffer for sending; nothing is transmitted here. The bytes go onto the socket's
     * toSendQueue and flag_message_to_send is raised. If the socket is closing, null or closed,
     * the buffer is dropped with a warning and the listener is told of a disconnection. If
     * disconnecting is set, the buffer is dropped silently and the listener is not told.
     */
    fun write(buffer: ByteArray) {
        if (disconnecting) {
            return
        }

        if (socket.flag_disconnecting) {
            Log.w(socket.TAG, "Message not sent! Socket is closing.")
        } else if(socket.sock == null || socket.sock.isClosed){
            Log.w(socket.TAG, "Message not sent! Socket " + if (socket.sock == null) "null" else "closed")
        } else {
            val q = socket.toSendQueue
            // The add and the flag are both done while holding the queue's lock, so code that
            // locks the same queue sees them together.
            synchronized(q) {
                q.add(buffer)

                socket.flag_message_to_send = true
            }
            // The success path returns here, so only the two failure branches reach
            // onDisconnection.
            return
        }
        listener.onDisconnection()
    }

    /**
     * Every new session starts with disconnecting true, so write drops everything until the flag
     * is cleared.
     */
    init {
        this.disconnecting = true
    }
}
