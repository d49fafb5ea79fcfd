package com.pelvivio.nyota.connection

import com.pelvivio.nyota.api.responses.ResCommsReservation
import com.pelvivio.nyota.connection.encoderDecoders.OpusEncoderDecoder
import com.pelvivio.nyota.connection.session.JspHandler
import com.pelvivio.nyota.connection.session.SocketSession
import com.pelvivio.nyota.connection.socket.UDPSocket
import com.pelvivio.nyota.connection.socket.UdpSocketRxRunnable
import com.pelvivio.nyota.connection.socket.UdpSocketTaskRunnable
import com.pelvivio.nyota.opus.OpusCodec
import java.util.function.Consumer

/**
 * Receives the outcome of RadioConnectTask. Without a reservation a retry is scheduled. With one,
 * a new session over a new UDP socket to the reserved address is set up in the channel's
 * connection (JSP, RTCP and RTP handlers on the one multiplexed socket) and the socket's send and
 * receive threads are started; the JSP handshake then reports CONNECTED.
 */
class ConnectionAttemptCallback(private val channel: ClientChannel) : Consumer<ResCommsReservation?> {

    override fun accept(reservation: ResCommsReservation?) {
        if (reservation == null) {
            channel.killReservationRemakeTimer()
            channel.scheduleRemakeReservation()
            return
        }
        // The channel was switched off while the reservation was being made.
        if (!channel.on) return
        synchronized(channel.reservationLock) {
            channel.reservation = reservation
        }

        val connection = channel.channelConnection
        // Timers of an earlier session must not write to, or report from, its dead socket.
        connection.close()

        val name = channel.channel.name
        val member = channel.member
        val socket = UDPSocket("($name) UDP")
        val session = SocketSession(reservation, name, connection, socket)
        socket.listener = session

        // Opus at 48 kHz, mono, in VoIP mode, encoding at 128000 bits per second.
        val audioCodec = OpusEncoderDecoder()
        audioCodec.codec = OpusCodec().apply {
            init(48000, 1, OpusCodec.ApplicationType.VoIP)
            setEncoderBitrate(128000)
        }
        val jspHandler = JspHandler(session, member.accessorId, channel.channel.roomId, reservation, connection)
        val rtcpHandler = RtcpHandler(session, channel.ssrc, member.accessorId, channel.appVersion, member, channel, TIME_SYNC_INTERVAL_MS)
        val rtpHandler = RtpHandler(session, channel.ssrc, channel, audioCodec)
        session.jspHandler = jspHandler
        session.rtcpHandler = rtcpHandler
        session.rtpHandler = rtpHandler
        connection.session = session
        connection.jspHandler = jspHandler
        connection.rtcpHandler = rtcpHandler
        connection.rtpHandler = rtpHandler
        connection.isOpen = true
        // Sessions drop every write until this is cleared.
        session.disconnecting = false

        socket.txThread = Thread(UdpSocketTaskRunnable(0, socket, reservation))
        socket.rxThread = Thread(UdpSocketRxRunnable(socket, reservation))
        socket.txThread.start()
        socket.rxThread.start()
    }

    companion object {
        /**
         * A time sync request goes out every 10 s while connected.
         */
        const val TIME_SYNC_INTERVAL_MS = 10000L
    }
}
