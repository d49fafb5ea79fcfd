/*
 * Runs the RTCP side of one socket session: it tracks known RTCP members, starting with a local
 * member built from the CommsMember, and sends source description packets on a repeating schedule.
 * scheduleNextRTCPSDES derives the next delay from member and sender counts, the constant 3200.0
 * and the average message size, then arms a fresh Timer whose task ages every member, drops stale
 * remote ones, writes an SDES packet, reschedules itself and reports current senders to the
 * listener. rtcpMembers is a synchronized list, and each iteration over it in this class holds its
 * lock. The transmission control, probe and time sync handlers are created in init and share the
 * session and ssrc.
 */
package com.pelvivio.nyota.connection

import com.pelvivio.nyota.connection.session.SocketSession
import com.pelvivio.nyota.connection.telemetry.ProbeHandler
import com.pelvivio.nyota.connection.telemetry.TimeSyncHandler
import com.pelvivio.nyota.connection.telemetry.TransmissionControl
import com.pelvivio.nyota.dataObjects.CommsMember
import com.pelvivio.rtpjava.RTCPMember
import com.pelvivio.rtpjava.RTCPSourceDescriptor
import com.pelvivio.rtpjava.RTCPUtil

import java.util.Collections
import java.util.Timer
import java.util.TimerTask

class RtcpHandler(
    val session: SocketSession,
    val ssrc: Long,
    transmissionControlValue: Int,
    val version: String,
    member: CommsMember,
    var listener: ConnectionListener?,
    timeSyncValue: Long
) {
    var isOpen = false
    val rtcpMembers: MutableList<RTCPMember>
    val thisRtcpMember: RTCPMember
    var averageRTCPMessageSize = 0.0
    var sdesTimer: Timer? = null
    val LOGTAG: String
    val transmissionControl: TransmissionControl
    val probeHandler: ProbeHandler
    val timeSyncHandler: TimeSyncHandler
    var pendingDisconnectTimer: Timer? = null
    var pendingDisconnectCallback: Runnable? = null

    val rtcpMessageSizeData: MutableList<Int>
    /**
     * Returns a new list of members flagged as senders, copied under the list's lock so callers
     * can iterate it without holding that lock.
     */
    val speakingMembers: ArrayList<RTCPMember>
        get() {
            val members = ArrayList<RTCPMember>()
            synchronized(rtcpMembers) {
                for (m in rtcpMembers) {
                    if (m.sender) members.add(m)
                }
            }
            return members
        }

    fun scheduleNextRTCPSDES(immediate: Boolean) {
        // Counted under the lock because filter iterates the synchronized list.
        val senderMembers: Int = synchronized(rtcpMembers) { rtcpMembers.filter { it?.sender == true }.size }

        // Get RTCP interval from the member counts and average message size
        val rtcpInterval = RTCPUtil.rtcpInterval(
                rtcpMembers.size,
                senderMembers, 3200.0, thisRtcpMember.sender,
                averageRTCPMessageSize, immediate)
        // Each cycle creates a new Timer and stores it in sdesTimer, cancelling and replacing
        // the previous one.
        sdesTimer?.cancel()
        val timer = Timer()
        sdesTimer = timer
        // The delay is rtcpInterval seconds turned into whole milliseconds, truncated: 2.5 becomes
        // 2500.
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Once the handler is closed the task returns without rescheduling, which ends the
                // cycle.
                if (!isOpen) return
                val me: RTCPMember = thisRtcpMember
                synchronized(rtcpMembers) {
                val iter: MutableIterator<RTCPMember> = rtcpMembers.iterator()
                while (iter.hasNext()) {
                    // Example: a remote member not updated for six ticks reaches updateCount 6 and
                    // is removed; a member that has not spoken for three ticks loses its sender
                    // flag.
                    val m: RTCPMember = iter.next()

                    // Increase count since last speaking
                    val speakingCount: Long = ++m.cyclesSinceSpeaking

                    // Increase count since last update
                    val updateCount: Long = ++m.cyclesSinceUpdated


                    // Only cycle sender after more than 2 intervals
                    if (speakingCount > 2) m.sender = false


                    // Cycle old members after more than 5 intervals
                    if (m.sourceId != me.sourceId && updateCount > 5) {
                        // if this was the bridge,
                        if (m.activeBridge) {
                            // then notify UI it is now disconnected
                            if (listener != null) (listener as ClientChannel).onActiveBridgeEvent(false)
                        }
                        // Removing through the iterator avoids a ConcurrentModificationException;
                        // the local member is never removed because of the sourceId check.
                        iter.remove()
                    }
                }
                }

                // Generate new RTCP message and send
                val sdes = RTCPSourceDescriptor()
                sdes.initalize()
                sdes.addEntry(ssrc)
                // SDES item types: 2 is NAME, 1 is CNAME and 6 is TOOL.
                sdes.setItem(ssrc, 2, me.name)
                sdes.setItem(ssrc, 1, me.cname)
                sdes.setItem(ssrc, 6, "Android $version")
                val buffer: ByteArray = sdes.serialize()
                // The buffer is taken before free releases the descriptor.
                sdes.free()
                session.write(buffer)

                // Schedule next message
                scheduleNextRTCPSDES(false)
                // Reported after this cycle's ageing, so senders cleared above are already left
                // out.
                if (listener != null) (listener as ClientChannel).sendersUpdated(speakingMembers)
            }
        }, (rtcpInterval * 1000).toInt().toLong())
    }

    init {
        LOGTAG = "(" + session.sessionName + ") RTCP"
        rtcpMessageSizeData = Collections.synchronizedList(ArrayList())
        // Compound operations such as iteration still lock rtcpMembers explicitly, since the
        // wrapper only guards single calls.
        rtcpMembers = Collections.synchronizedList(ArrayList<RTCPMember>())


        // Create the members host
        thisRtcpMember = RTCPMember(ssrc)
        thisRtcpMember.name = member.name
        thisRtcpMember.cname = member.userId
        // The local member is listed from the start, so member counts include it and the SDES task
        // ages it, though never removes it.
        rtcpMembers.add(thisRtcpMember)

        // Create the handlers
        transmissionControl = TransmissionControl(session, ssrc, transmissionControlValue)
        probeHandler = ProbeHandler(session, ssrc)
        timeSyncHandler = TimeSyncHandler(session, ssrc, timeSyncValue)
    }
}
