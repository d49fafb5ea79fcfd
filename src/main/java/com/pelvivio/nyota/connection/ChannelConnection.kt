package com.pelvivio.nyota.connection

import com.pelvivio.nyota.connection.session.JspHandler
import com.pelvivio.nyota.connection.session.SocketSession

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
     * Marks the connection closed and stops the ping timer and the pending handshake.
     * cancel(false) does not interrupt a handshake that is already running.
     */
    fun onDisconnection() {
        isOpen = false
        val handler = jspHandler
        if (handler != null) {
            val pingTimer: Timer? = handler.pingTimer
            if (pingTimer != null) pingTimer.cancel()
            val handshakeFuture: Future<*>? = handler.jspHandshakeFuture
            if (handshakeFuture != null) handshakeFuture.cancel(false)
        }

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
