package com.pelvivio.nyota.connection

import com.pelvivio.nyota.connection.session.JspHandler
import com.pelvivio.nyota.connection.session.SocketSession
import com.pelvivio.rtpjava.RTCPBye

import java.util.Timer
import java.util.concurrent.Future

class ChannelConnection {
    var isOpen = false
    var listener: ConnectionListener? = null
    var session: SocketSession? = null
    var jspHandler: JspHandler? = null
    var rtcpHandler: RtcpHandler? = null
    var rtpHandler: RtpHandler? = null
    /**
     * Marks the connection closed and stops the ping timer, the pending handshake and the RTCP
     * timers (SDES, probes, time sync), so nothing is sent on the session any more.
     * cancel(false) does not interrupt a handshake that is already running.
     */
    fun close() {
        isOpen = false
        val handler = jspHandler
        if (handler != null) {
            val pingTimer: Timer? = handler.pingTimer
            if (pingTimer != null) pingTimer.cancel()
            val handshakeFuture: Future<*>? = handler.jspHandshakeFuture
            if (handshakeFuture != null) handshakeFuture.cancel(false)
            handler.scheduler.shutdown()
        }
        val rtcp = rtcpHandler
        if (rtcp != null) {
            rtcp.isOpen = false
            rtcp.sdesTimer?.cancel()
            rtcp.probeHandler.probeTimer?.cancel()
            rtcp.timeSyncHandler.timer.cancel()
        }
    }

    /**
     * Closes the connection on purpose: an RTCP goodbye is sent and the socket is closed once it
     * has gone out, or after one second at the latest. Does nothing when the connection is not
     * open.
     */
    fun disconnect() {
        if (!isOpen) return
        val session = session ?: return
        close()
        val rtcp = rtcpHandler
        if (rtcp == null) {
            session.socket.disconnect()
            return
        }
        rtcp.pendingDisconnectCallback = Runnable { session.socket.disconnect() }
        rtcp.pendingDisconnectTimer = Timer().apply { schedule(RtcpHandlerDisconnectTask(rtcp), 1000) }
        val bye = RTCPBye()
        bye.init()
        bye.addSource(rtcp.ssrc)
        session.write(bye.serialize())
    }

    /**
     * The socket has closed (after a disconnect or a failure): stops the session's timers and, if
     * the channel should stay connected, reconnects.
     */
    fun onDisconnection() {
        close()

        // Notify the channel and reconnect if it is still on
        val currentListener = listener
        if (currentListener != null) {
            val channel = currentListener as ClientChannel
            if (channel.on) {
                // Kills the old remake timer before scheduling a new one, then connects.
                channel.killReservationRemakeTimer()
                channel.scheduleRemakeReservation()
                // Pre-increment: the first remake is AUTOMATIC, and every later one is UNEXPECTED.
                channel.connectionAttemptSource = if (++channel.countReservationRemakes == 1)
                    ClientChannel.ConnectionAttemptSource.AUTOMATIC
                else
                    ClientChannel.ConnectionAttemptSource.UNEXPECTED
                channel.connect(false)
            }
        }
    }
}
