/*
 * Runs the RTCP side of one channel connection: it reads RTCP packets from a SocketSession, keeps
 * a list of known members, and sends this member's own SDES report on a repeating timer. The
 * session calls onDataReceived for each packet. The packet is parsed as APP, SDES or BYE, its size
 * goes into a running average, and it is then dispatched. APP packets go by subtype to the
 * ClientChannel listener or to the transmission control, time sync and probe handlers. SDES and
 * BYE packets update rtcpMembers, which the receive path and the SDES timer thread both change
 * under the list's monitor. onAuthenticated starts the SDES, probe and time sync timers and
 * onDisconnection stops them, while the isOpen flag decides whether an SDES tick does any work.
 */
package com.pelvivio.nyota.connection

import android.os.SystemClock
import android.util.Log
import com.pelvivio.nyota.MixpanelAnalyticsListener
import com.pelvivio.nyota.api.ToneIdPredicate
import com.pelvivio.nyota.api.ToneSelectionPredicate
import com.pelvivio.nyota.api.responses.ResCommsReservation
import com.pelvivio.nyota.connection.session.SocketSession
import com.pelvivio.nyota.connection.telemetry.ClockSource
import com.pelvivio.nyota.connection.telemetry.ProbeHandler
import com.pelvivio.nyota.connection.telemetry.ProbePayload
import com.pelvivio.nyota.connection.telemetry.ProbePayloadParseTransform
import com.pelvivio.nyota.connection.telemetry.ProbeTimerTask
import com.pelvivio.nyota.connection.telemetry.ProbeType
import com.pelvivio.nyota.connection.telemetry.TimeSyncHandler
import com.pelvivio.nyota.connection.telemetry.TimeSyncParseTransform
import com.pelvivio.nyota.connection.telemetry.TimeSyncPayload
import com.pelvivio.nyota.connection.telemetry.TimeSyncTimerTask
import com.pelvivio.nyota.connection.telemetry.TransmissionControl
import com.pelvivio.nyota.connection.telemetry.TransmissionControlPacketParseTransform
import com.pelvivio.nyota.connection.telemetry.TransmissionControlPacketPayload
import com.pelvivio.nyota.connection.telemetry.TransmissionControlPacketType
import com.pelvivio.nyota.dataObjects.CommsChannel
import com.pelvivio.nyota.dataObjects.CommsMember
import com.pelvivio.rtpjava.RTCPApp
import com.pelvivio.rtpjava.RTCPAppPacketType
import com.pelvivio.rtpjava.RTCPBye
import com.pelvivio.rtpjava.RTCPMember
import com.pelvivio.rtpjava.RTCPMessage
import com.pelvivio.rtpjava.RTCPSourceDescriptor
import com.pelvivio.rtpjava.RTCPUtil
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor's ssrc identifies this member in every packet it sends, and version is sent as
 * the SDES TOOL item; listener, when set, is cast to ClientChannel wherever it is used.
 */
class RtcpConnection(
    member: CommsMember, channel: CommsChannel, resCommsReservation: ResCommsReservation, val ssrc: Long, accessorId: Int, val version: String, var listener: ConnectionListener?): SocketSession.SessionListener {
    /**
     * The channel name is in the tag so that logs from several channels can be told apart.
     */
    val LOGTAG = "(${channel.name}) RTCP Connection"

    /**
     * The local member, built in init and added to rtcpMembers first; the pruning in the SDES task
     * skips any member with this member's sourceId.
     */
    val thisRtcpMember: RTCPMember
    val session: SocketSession
    /**
     * Shared by the receive path and the SDES timer thread; the find-or-add step and the pruning
     * pass both hold the list's monitor.
     */
    val rtcpMembers = Collections.synchronizedList(ArrayList<RTCPMember>())
    /**
     * A sliding window of the most recent message sizes, capped at 16 entries, used to compute
     * averageRTCPMessageSize.
     */
    val RTCPMessageSizeData = Collections.synchronizedList(ArrayList<Int>())
    var SDESTimer: Timer? = null
    /**
     * The mean of the size window, passed to RTCPUtil.rtcpInterval when the next SDES send is
     * scheduled.
     */
    var averageRTCPMessageSize: Float = 0f
    /**
     * Gates the SDES task, and it is the flag that onSendQueueEmpty and SessionTimeoutTask check
     * and clear before they close the session.
     */
    var isOpen = false
    /**
     * When true, the next onSendQueueEmpty closes the session once and then clears this flag.
     */
    var disconnecting = false

    /**
     * All three handlers share this connection's session and ssrc, so their packets go out on the
     * same RTCP socket.
     */
    val transmissionControl: TransmissionControl
    val probeHandler: ProbeHandler
    val timeSyncHandler: TimeSyncHandler

    /**
     * The local member has to exist before the session, because the session gets this object as
     * its listener, and the handlers need the session once it is built.
     */
    init {
        thisRtcpMember = RTCPMember(ssrc)
        thisRtcpMember.name = member.name
        thisRtcpMember.cname = member.userId
        rtcpMembers.add(thisRtcpMember)
        this.session = SocketSession(
            member.accessorId, channel.roomId, resCommsReservation, channel.name, "rtcp/udp", this)
        transmissionControl = TransmissionControl(session, ssrc, accessorId)
        probeHandler = ProbeHandler(session, ssrc)
        timeSyncHandler = TimeSyncHandler(session, ssrc, ClockSource())
    }

    /**
     * Returns a new list of the members whose sender flag is set, so callers can keep it while
     * rtcpMembers keeps changing.
     */
    fun getSpeakingMembers(): ArrayList<RTCPMember> {
        val speakingMembers = ArrayList<RTCPMember>()
        for (member in rtcpMembers) {
            if (member.sender) {
                speakingMembers.add(member)
            }
        }

        return speakingMembers
    }

    /**
     * Restarts all three periodic jobs after authentication, and cancels any earlier timers first
     * so that a repeated authentication does not leave duplicate timers running.
     */
    override fun onAuthenticated() {
        scheduleNextRTCPSDES(true)

        val handler = probeHandler
        val timer = handler.probeTimer
        timer?.cancel()
        handler.probeTimer = Timer()
        // The first probe runs 1000 ms after authentication and then once every 1000 ms.
        handler.probeTimer!!.schedule(ProbeTimerTask(handler), 1000, 1000)

        val timesyncHandler = timeSyncHandler
        timesyncHandler.timer.cancel()
        timesyncHandler.timer = Timer()
        // Time sync runs 10 s after authentication and then every 10 s.
        timesyncHandler.timer.schedule(TimeSyncTimerTask(timesyncHandler), 10000, 10000)
    }

    /**
     * The remake timer is killed before a new remake is scheduled, so only one reservation remake
     * is pending at a time.
     */
    override fun onAuthenticationFailed() {
        if (listener != null) {
            val channel = listener as ClientChannel
            channel.killReservationRemakeTimer()
            channel.scheduleRemakeReservation()
        }
    }

    override fun onConnectionStatus(goodQuality: Boolean) {}
    /**
     * Packets that are null or shorter than 8 bytes leave message null and are dropped.
     */
    override fun onDataReceived(data: ByteArray?) {
        var type: Int? = null
        var message: RTCPMessage? = null

        if (data != null && data.size >= 8) {
             type = RTCPUtil.rtcpType(data)

            if (type == RTCPUtil.PacketTypes.RTCP_APP) {
                // Header length field counts 32-bit words minus one
                val length = ((((data[2].toInt() and 0xFF) shl 8) or (data[3].toInt() and 0xFF)) + 1) * 4
                // For example, length bytes 0x00 0x04 give (4 + 1) * 4 = 20 bytes, so a 16-byte
                // packet is discarded; APP packets also need at least 12 bytes.
                if (length > data.size || data.size < 12) {
                    Log.w(
                        LOGTAG,
                        "RTCP APP packet invalid: declared=$length actual=${data.size}; discarding"
                    )
                } else {
                    message = RTCPApp()
                    message.parse(data)
                }
            } else if (type == RTCPUtil.PacketTypes.RTCP_SDES) {
                message = RTCPSourceDescriptor()
                message.parse(data)
            } else if (type == RTCPUtil.PacketTypes.RTCP_BYE) {
                message = RTCPBye()
                message.parse(data)
            }
        }

        // Types other than APP, SDES and BYE, and APP packets that fail the length check, end
        // here.
        if (message == null) return

        // The recorded size is the parsed length plus 28; for example, a 40-byte message is stored
        // as 68.
        val messageLength = message.length() + 28
        RTCPMessageSizeData.add(messageLength)

        // Only the newest 16 sizes are kept: the 17th add drops the oldest entry.
        if (RTCPMessageSizeData.size > 16) {
            RTCPMessageSizeData.removeAt(0)
        }

        if (!RTCPMessageSizeData.isEmpty()) {
            var a = 0f
            for (i in RTCPMessageSizeData) {
                a += i.toFloat()
            }

            // For example, a window holding 60 and 68 gives an average of 64.
            averageRTCPMessageSize = a / RTCPMessageSizeData.size.toFloat()
        }

        if (type == RTCPUtil.PacketTypes.RTCP_APP) {
            val app = message as RTCPApp
            // Only APP packets named NYOT are handled; any other name is logged and dropped.
            if (app.name != "NYOT") {
                Log.e(LOGTAG, "Wrong message name; expected NYOT, got ${app.name}")
                return
            }

            when (RTCPAppPacketType.fromInt(app.subtype)) {
                RTCPAppPacketType.UNKNOWN -> {
                    Log.e(LOGTAG, "Unknown message subtye. Got ${app.subtype}")
                    return
                }

                // The payload holds a name length in byte 1, then that many name bytes from index
                // 2, then JSON whose "code" field is the tone id.
                RTCPAppPacketType.TONE_DETECTED -> {
                    val charset = StandardCharsets.UTF_8
                    val str1 = String(app.payload, charset).trim()
                    Log.i(LOGTAG, str1)

                    var toneId: String? = null
                    if (app.subtype == RTCPAppPacketType.TONE_DETECTED.value) {
                        val payload = app.payload
                        // For example, a 30-byte payload with namesize 24 holds its name in bytes
                        // 2 to 25 and its JSON in bytes 26 to 29; a byte of 0x80 or above reads as
                        // negative and is rejected.
                        val namesize = if (payload.size > 1) payload[1].toInt() else 0

                        if (namesize <= 0 || 2 + namesize > payload.size) {
                            Log.w(LOGTAG, "No valid namesize on APP packet, discarding")
                        } else {

                            val endAppName = 2 + namesize

                            val appData = Arrays.copyOfRange(payload, 2, endAppName)
                            val appName = String(appData, charset).trim()

                            if (appName != "selcal:dualtone:detected") {
                                Log.w(
                                    LOGTAG,
                                    "App packet payload was not \"selcal:dualtone:detected\", discarding"
                                )
                            } else {
                                val toneData =
                                    Arrays.copyOfRange(payload, endAppName, payload.size)
                                val toneDataString = String(toneData, charset).trim()

                                try {
                                    val tone = JSONObject(toneDataString)
                                    toneId = tone.getString("code")
                                } catch (e: JSONException) {
                                    Log.e(LOGTAG, "parseToneDetection exception parsing packet: ", e)
                                }
                            }
                        }
                    }

                    // Without a parsed tone code, nothing further happens and no analytics event
                    // is sent.
                    if (toneId == null) return

                    if (listener == null) return
                    val client = listener as ClientChannel
                    val priorMutedState = client.muted

                    val channel = client.channel
                    // The first tone selection on the channel that matches the detected code
                    // decides both the unmute and the event fields.
                    val optionalSelection =
                        channel.toneSelections.stream().filter(ToneSelectionPredicate(toneId, 1))
                            .findFirst()

                    // If we're muted, check if we should be unmuted
                    if (client.muted) {
                        if (optionalSelection.isPresent) {
                            val selection = optionalSelection.get()

                            if (selection.enabled) {
                                // The channel is unmuted only when it is muted and the matching
                                // selection is enabled; otherwise its mute state stays as it was.
                                client.toggleMute(ClientChannel.ClientChannelListener.MuteTrigger.Tone)
                            }
                        }
                    }

                    // The analytics event is sent only when both the manager listener and its
                    // analytics listener are present.
                    val managerListener = client.connectionListener ?: return
                    val analytics = managerListener.analyticsListener ?: return

                    val newMuteState = client.muted
                    // Whether this channel is the manager's top channel decides the location
                    // property that is set below.
                    val topOfStack = client.equals(managerListener.topChannel)
                    val finalChannel = client.channel
                    val orgId = finalChannel.id
                    val optionalAgency =
                        analytics.activeCommsRepo.getAgencyByChannelId(orgId)
                    // No event is sent when no agency is found for the channel id.
                    if (!optionalAgency.isPresent) {
                        return
                    }

                    // If no selection or no matching agency tone is found, the name and
                    // frequencies stay "(Unknown)" and enabled stays false.
                    var enabled = false
                    var eTones = "(Unknown)"
                    var eFreq = eTones
                    if (optionalSelection.isPresent) {
                        val agency = optionalAgency.get()
                        val selection = optionalSelection.get()
                        val optionalTone = agency.tones.stream()
                            .filter(ToneIdPredicate(selection.toneId, 1))
                            .findFirst()

                        if (optionalTone.isPresent) {
                            val tone = optionalTone.get()
                            eTones = tone.name
                            eFreq = "${tone.frequencyA}/${tone.frequencyB}"
                        }

                        enabled = selection.enabled
                    }

                    val fields = HashMap<String, String>()
                    fields["Channel State Before"] = if (priorMutedState) "Muted" else "Unmuted"
                    fields["Channel State After"] = if (newMuteState) "Muted" else "Unmuted"
                    // The before and after mute states let the event record whether the tone
                    // unmuted the channel.
                    MixpanelAnalyticsListener.setBooleanProp(fields, "Tone Enabled", enabled)
                    fields["Tone Name"] = eTones
                    fields["Tone Frequencies"] = eFreq
                    fields["Channel Name"] = finalChannel.name
                    MixpanelAnalyticsListener.setChannelLocation(fields, topOfStack)

                    analytics.sendCustomEvent(
                        "Comms/ROIP/ToneDetection/ToneReceived",
                        fields,
                        optionalAgency.get()
                    )
                }

                // The payload uses the same layout as tone detection, but the name bytes are
                // skipped without a check, and the JSON must hold an integer "accessor_id"; bad
                // JSON is ignored without logging.
                RTCPAppPacketType.PERMISSION_RESET -> {
                    var accessorId: Int? = null

                    val charset = StandardCharsets.UTF_8
                    val str1 = String(app.payload, charset).trim()
                    Log.i(LOGTAG, str1)

                    if (app.subtype == RTCPAppPacketType.PERMISSION_RESET.value) {
                        val payload = app.payload
                        val namesize = if (payload.size > 1) payload[1].toInt() else 0

                        if (namesize > 0 && 2 + namesize <= payload.size) {
                            val endAppName = 2 + namesize
                            try {
                                val tone = JSONObject(String(Arrays.copyOfRange(payload, endAppName, payload.size), charset).trim())
                                accessorId = tone.getInt("accessor_id")
                            } catch (e: JSONException) {
                            }
                        }
                    }
                    if (accessorId == null) return

                    if (listener != null) {
                        val client = listener as ClientChannel
                        // The connection is reset only when the accessor id matches this member's:
                        // it is marked AUTOMATIC, disconnected and connected again with true.
                        if (client.connectionListener != null && accessorId == client.member.accessorId) {
                            client.connectionAttemptSource = ClientChannel.ConnectionAttemptSource.AUTOMATIC
                            client.disconnect()
                            client.connect(true)
                        }
                    }
                }

                // A control payload is laid out as version (1 byte, must be 2), type (1 byte),
                // status (1 byte, must be 0), user id (4 bytes) and timestamp (8 bytes), 15 bytes
                // in all, which is the minimum length checked below.
                RTCPAppPacketType.CONTROL -> {
                    val handler = transmissionControl
                    val expectedType = TransmissionControlPacketPayload.appSubtype
                    if (app.subtype != expectedType.value) {
                        Log.w(
                            "TransmissionControlPacket",
                            "Not a control packet; expected packet subtype 3, got ${app.subtype}"
                        )
                        return
                    }

                    val data = app.payload
                    if (data.size < 15) {
                        Log.w(
                            "TransmissionControlPacket",
                            "Not a valid control packet; expected length >=15, got ${data.size}"
                        )
                        return
                    }
                    data.joinToString(transform = TransmissionControlPacketParseTransform)
                    val bais = ByteArrayInputStream(data)
                    val dis = DataInputStream(bais)

                    var packet: TransmissionControlPacketPayload? = null
                    try {
                        val version = dis.readUnsignedByte()
                        if (version != 2) {
                            Log.w(
                                "TransmissionControlPacket",
                                "Not a valid control packet; expected version 2, got $version"
                            )
                            return
                        }

                        val typeByte = dis.readUnsignedByte()
                        // A type byte that matches no enum value maps to INVALID and is rejected.
                        val type = TransmissionControlPacketType.entries.firstOrNull { it.value == typeByte }
                            ?: TransmissionControlPacketType.INVALID

                        if (type == TransmissionControlPacketType.INVALID) {
                            Log.w(
                                "TransmissionControlPacket",
                                "Not a valid control packet; expected type in range 1-6, got $typeByte"
                            )
                            return
                        }

                        val statusCode = dis.readUnsignedByte()
                        if (statusCode != 0) {
                            Log.w(
                                "TransmissionControlPacket",
                                "Not a valid control packet; expected statusCode to be 0, got $statusCode"
                            )
                            return
                        }

                        val userId = dis.readInt()
                        // The 64-bit timestamp is reinterpreted as unsigned, so large values do
                        // not turn negative.
                        val timestamp = dis.readLong().toULong()

                        packet = TransmissionControlPacketPayload(type, userId, timestamp, statusCode)
                    } catch (e: Exception) {
                        Log.e("TransmissionControlPacket", "Could not parse transmission control packet: ", e)
                    }

                    if (packet == null) return

                    // A KEY_IN is acknowledged with KEY_IN_RCV and a KEY_OUT with KEY_OUT_RCV;
                    // other control types are ignored.
                    when (packet.type) {
                        TransmissionControlPacketType.KEY_IN -> {
                            handler.sendReceivedPacket(TransmissionControlPacketType.KEY_IN_RCV, packet)
                        }
                        TransmissionControlPacketType.KEY_OUT -> {
                            handler.sendReceivedPacket(TransmissionControlPacketType.KEY_OUT_RCV, packet)
                        }
                        else -> return
                    }

                }
                // A time sync payload is laid out as version (1 byte, must be 1), type (1 byte)
                // and three 8-byte values, 26 bytes in all.
                RTCPAppPacketType.TIME_SYNC -> {
                    val handler = timeSyncHandler
                    val expectedType = TimeSyncPayload.appSubtype
                    if (app.subtype != expectedType.value) {
                        Log.w(
                            "TimeSyncPayload",
                            "Not a time sync packet; expected packet subtype ${expectedType.value}, got ${app.subtype}"
                        )
                        return
                    }

                    val data = app.payload
                    // The receive time is taken before parsing, in microseconds since boot; for
                    // example, 5,000,000,000 ns gives 5,000,000 µs.
                    val currentTime = (SystemClock.elapsedRealtimeNanos() / 1000).toULong()
                    if (data.size < 26) {
                        Log.w(
                            "TimeSyncPayload",
                            "Not a valid time sync packet; expected length >= 26, got ${data.size}"
                        )
                        return
                    }
                    data.joinToString(transform = TimeSyncParseTransform)
                    val bais = ByteArrayInputStream(data)
                    val dis = DataInputStream(bais)

                    var packet: TimeSyncPayload? = null
                    try {
                        val version = dis.readUnsignedByte()
                        if (version != 1) {
                            Log.w(
                                "TimeSyncPayload",
                                "Not a valid time sync packet; expected version 1, got $version"
                            )
                            return
                        }

                        val typeByte = dis.readUnsignedByte()
                        val type = TimeSyncPayload.Type.entries.firstOrNull { it.value == typeByte }
                            ?: TimeSyncPayload.Type.INVALID

                        if (type == TimeSyncPayload.Type.INVALID) {
                            Log.w(
                                "TimeSyncPayload",
                                "Not a valid time sync packet; expected type 0 or 1, got $typeByte"
                            )
                            return
                        }

                        packet = TimeSyncPayload(
                            type,
                            dis.readLong().toULong(),
                            dis.readLong().toULong(),
                            dis.readLong().toULong(),
                            currentTime
                        )
                    } catch (e: Exception) {
                        Log.e("TimeSyncPayload", "Could not parse time sync packet: ", e)
                    }

                    if (packet == null) return

                    when (packet.type) {
                        // Only RESPONSE packets are queued for the time sync handler; any other
                        // type is dropped.
                        TimeSyncPayload.Type.RESPONSE -> handler.responses.add(packet)
                        else -> return
                    }
                }
                // A probe payload is laid out as version (1 byte, must be 2), type (1 byte) and
                // two 4-byte integers, and it must be at least 12 bytes long.
                RTCPAppPacketType.PROBE -> {
                    val handler = this.probeHandler
                    val expectedType = ProbePayload.appSubtype
                    if (app.subtype != expectedType.value) {
                        Log.w(
                            "ProbePacket",
                            "Not a probe packet; expected packet subtype 1, got ${app.subtype}"
                        )
                        return
                    }

                    val data = app.payload
                    if (data.size < 12) {
                        Log.w(
                            "ProbePacket",
                            "Not a valid probe packet; expected length >=12, got ${data.size}"
                        )
                        return
                    }
                    data.joinToString(transform = ProbePayloadParseTransform)
                    val bais = ByteArrayInputStream(data)
                    val dis = DataInputStream(bais)

                    var packet: ProbePayload? = null
                    try {
                        val version = dis.readUnsignedByte()
                        if (version != 2) {
                            Log.w(
                                "ProbePacket",
                                "Not a valid probe packet; expected version 2, got $version"
                            )
                            return
                        }

                        val typeByte = dis.readUnsignedByte()
                        val type = ProbeType.entries.firstOrNull { it.value == typeByte }
                            ?: ProbeType.INVALID

                        if (type == ProbeType.INVALID) {
                            Log.w(
                                "ProbePacket",
                                "Not a valid probe packet; expected type 0 or 1, got $typeByte"
                            )
                            return
                        }

                        packet = ProbePayload(
                            type,
                            dis.readInt(),
                            dis.readInt()
                        )
                    } catch (e: Exception) {
                        Log.e("ProbePacket", "Could not parse transmission control packet: ", e)
                    }

                    if (packet == null) return

                    // Only KEV probes update the last sequence seen by the probe handler.
                    if (packet.type == ProbeType.KEV) {
                        handler.lastProbeSeen = packet.probeSequence
                    }
                }
                else -> {}
            }
        } else if (type == RTCPUtil.PacketTypes.RTCP_SDES) {
            // The entries are read out before free() is called and are then used after it.
            val sdes = message as RTCPSourceDescriptor
            val sdesEntries = sdes.entries
            sdes.free()

            for (sdesEntry in sdesEntries) {
                val ssrc = sdesEntry.id

                var rtcpMember: RTCPMember? = null

                // Finding or adding the member runs under the lock, so the SDES task's pruning
                // cannot run between the search and the add.
                synchronized(rtcpMembers) {
                    for (m in rtcpMembers) {
                        if (m.sourceId == ssrc) {
                            rtcpMember = m
                            break
                        }
                    }

                    if (rtcpMember == null) {
                        rtcpMember = RTCPMember(ssrc)
                        rtcpMembers.add(rtcpMember)
                    }
                }

                // After the entry is applied, a member flagged as an active bridge makes the
                // client receive onActiveBridgeEvent(true), once for each such entry.
                rtcpMember!!.update(sdesEntry)

                if (rtcpMember.activeBridge) {
                    if (listener != null) {
                        val client = listener as ClientChannel
                        client.onActiveBridgeEvent(true)
                    }
                }
            }
        } else if (type == RTCPUtil.PacketTypes.RTCP_BYE) {
            val bye = message as RTCPBye
            // Every member whose source id appears in the BYE is removed.
            rtcpMembers.removeIf { bye.findSource(it.sourceId) > -1 }
        }
    }

    override fun onDisconnection(finalized: Boolean) {
        // On a non-final drop, the connection is marked closed, which also stops the SDES loop
        // from rescheduling itself. The SDES, probe and time sync timers are stopped on every
        // drop.
        SDESTimer?.cancel()
        probeHandler.probeTimer?.cancel()
        probeHandler.probeTimer = null
        timeSyncHandler.timer.cancel()
        // A non-final drop stops here, without asking the client to reconnect.
        if (!finalized) {
            isOpen = false
            return
        }

        // On a final drop while the client is on, the reservation remake is scheduled again and
        // connect(false) is called; the first remake counts as AUTOMATIC and later ones (count 2,
        // 3, and so on) count as UNEXPECTED.
        if (listener != null) {
            val client = listener as ClientChannel
            if (client.on) {
                client.killReservationRemakeTimer()
                client.scheduleRemakeReservation()
                client.countReservationRemakes++
                client.connectionAttemptSource = if (client.countReservationRemakes == 1) ClientChannel.ConnectionAttemptSource.AUTOMATIC else ClientChannel.ConnectionAttemptSource.UNEXPECTED
                client.connect(false)
            }
        }
    }

    /**
     * Closes the session once, after queued writes drain, when a disconnect has been requested
     * through the disconnecting flag.
     */
    override fun onSendQueueEmpty() {
        if (disconnecting) {
            disconnecting = false
            if (isOpen) {
                isOpen = false
                session.disconnect()
            }
        }
    }

    /**
     * The delay comes from RTCPUtil.rtcpInterval, using the member count, the sender count,
     * 3200.0, this member's sender flag and the average message size, and it is given in seconds:
     * for example, 2.5 becomes 2500 ms. Each tick calls this method again, which forms a chain;
     * cancelling the old timer keeps only one send pending.
     */
    fun scheduleNextRTCPSDES(initial: Boolean) {
        var speaking = 0
        for (m in rtcpMembers) if (m != null && m.sender) speaking++

        val interval = RTCPUtil.rtcpInterval(
            rtcpMembers.size,
            speaking,
            3200.0,
            thisRtcpMember.sender,
            averageRTCPMessageSize,
            initial
        )
        SDESTimer?.cancel()
        SDESTimer = Timer()
        // The task runs on the Timer's own thread, so it takes the rtcpMembers lock while it
        // changes the members.
        SDESTimer!!.schedule(object : TimerTask() {
            override fun run() {
                if (isOpen) {
                    val thisMember = thisRtcpMember
                    synchronized(rtcpMembers) {
                        for (m in rtcpMembers) {
                            // Both counters grow once per tick; unless something resets
                            // cyclesSinceSpeaking, a member is marked not speaking on its third
                            // tick.
                            m.cyclesSinceSpeaking++
                            m.cyclesSinceUpdated++

                            // If we haven't seen sender info for a few cycles, set them as not speaking
                            if (m.cyclesSinceSpeaking > 2) {
                                m.sender = false
                            }
                        }

                        // Try and remove entries we want to forget
                        val deleteIf = rtcpMembers.iterator()
                        while (deleteIf.hasNext()) {
                            val m = deleteIf.next()
                            // Members other than the local one are dropped after more than 5 ticks
                            // without an update, and a bridge member sends
                            // onActiveBridgeEvent(false) before it is removed.
                            if (m.sourceId != thisMember.sourceId && m.cyclesSinceUpdated > 5) {
                                if (m.activeBridge) {
                                    if (listener != null) {
                                        val client = listener as ClientChannel
                                        client.onActiveBridgeEvent(false)
                                    }
                                }
                                deleteIf.remove()
                            }
                        }
                    }

                    // The outgoing SDES carries this member's NAME, CNAME and a TOOL string of
                    // "Android" followed by version.
                    val sdes = RTCPSourceDescriptor()
                    sdes.initalize()
                    sdes.addEntry(ssrc)
                    // SDES item types: 2 = NAME, 1 = CNAME, 6 = TOOL
                    sdes.setItem(ssrc, 2, thisMember.name)
                    sdes.setItem(ssrc, 1, thisMember.cname)
                    sdes.setItem(ssrc, 6, "Android $version")

                    session.write(sdes.serialize())
                    sdes.free()

                    // The next send is scheduled after this write, using the non-initial interval.
                    scheduleNextRTCPSDES(false)

                    // After each tick, the listener gets a fresh list of the members currently
                    // marked as senders.
                    if (listener != null) {
                        (listener as ClientChannel).sendersUpdated(getSpeakingMembers())
                    }
                }
            }
        }, (interval * 1000).toInt().toLong())
    }
}
