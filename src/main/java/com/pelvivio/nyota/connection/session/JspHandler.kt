/*
 * Tracks link quality by sending a ping packet every 2 seconds and scoring whether the previous
 * one was answered. Each tick pushes flagPingAnswered into a window of recent results. Once the
 * window holds more than 2 entries, the tick computes the unanswered share. It reports good or
 * poor status to the listener's ClientChannel only on a change, or closes the connection when half
 * or more went unanswered. Each tick clears the flag, sends a ping and reschedules itself on a
 * fresh Timer.
 */
package com.pelvivio.nyota.connection.session

import android.util.Log
import com.pelvivio.nyota.api.responses.ResCommsReservation
import com.pelvivio.nyota.connection.ChannelConnection
import com.pelvivio.nyota.connection.ClientChannel
import com.pelvivio.nyota.channelSlot.ChannelSlot.ConnectionState
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture

class JspHandler constructor(
    val session: SocketSession,
    val accessorId: Int,
    val roomId: Int,
    val reservation: ResCommsReservation,
    val listener: ChannelConnection
) {

    val LOGTAG = "(${session.sessionName}) JSP"

    val scheduler = Executors.newScheduledThreadPool(1)
    var jspHandshakeFuture: ScheduledFuture<*>? = null

    /**
     * The first tick has no earlier ping to score, so it only sets this flag.
     */
    var sentFirstPing = false
    var flagPingAnswered = false

    class PingTracker(
        // Ping results, newest first; at most 12 are kept.
        val pingWindow: ArrayList<Boolean> = ArrayList()
    )

    /**
     * With lastConnectionGoodQuality, this limits status reports to the first verdict and to
     * changes between good and poor.
     */
    var hasDeterminedConnectionQuality = false
    var lastConnectionGoodQuality = false

    val pings = PingTracker()
    var pingTimer: Timer? = null

    fun scheduleNextPing() {
        // Cancelling first leaves only one pending tick, and a new Timer is needed because a
        // cancelled one cannot schedule.
        this.pingTimer?.cancel()
        this.pingTimer = Timer()

        try {
            this.pingTimer?.schedule(object : TimerTask() {

                override fun run() {

                    // Test the window quality and act accordingly
                    if (sentFirstPing) {
                        // Inserting at index 0 and dropping index 12 keeps the 12 newest results,
                        // newest first.
                        pings.pingWindow.add(0, flagPingAnswered)
                        if (pings.pingWindow.size > 12) pings.pingWindow.removeAt(12)
                    }
                    else {
                        sentFirstPing = true
                    }

                    // We won't evaluate until we reasonable sample size
                    if (pings.pingWindow.size > 2) {
                        // Let's get the % of answered vs unanswered
                        var unansweredRatio = 0f
                        pings.pingWindow.forEach { b ->
                            unansweredRatio += if (b) 0f else 1f
                        }

                        // Example: 2 unanswered of 10 gives 0.2, which is good; 3 of 10 gives 0.3,
                        // which is poor; 5 of 10 gives 0.5, which disconnects.
                        unansweredRatio /= pings.pingWindow.size

                        if (unansweredRatio <= 0.2f) {
                            if (!hasDeterminedConnectionQuality || !lastConnectionGoodQuality) {
                                if (!hasDeterminedConnectionQuality) hasDeterminedConnectionQuality = true
                                lastConnectionGoodQuality = true
                                (listener.listener as ClientChannel?)?.setConnectionStatus(ConnectionState.CONNECTION_STATE_GOOD)
                            }
                        }
                        else if (unansweredRatio < 0.5) {
                            if (!hasDeterminedConnectionQuality || lastConnectionGoodQuality) {
                                if (!hasDeterminedConnectionQuality) hasDeterminedConnectionQuality = true
                                lastConnectionGoodQuality = false
                                (listener.listener as ClientChannel?)?.setConnectionStatus(ConnectionState.CONNECTION_STATE_POOR)
                            }
                        }
                        else {
                            // Totally not responding

                            // Disconnect: the timers stop and the socket closes; it reports the
                            // disconnection once its threads have ended
                            listener.close()
                            session.socket.disconnect()

                            // Returning skips the next ping and the reschedule, so the loop stops
                            // here.
                            return
                        }
                    }

                    // Cleared before sending, so the next tick scores only a reply to this ping.
                    flagPingAnswered = false

                    val outgoingPacket = JSPPacket.fromPayload(JSPPacket.Type(10), "")
                    session.write(outgoingPacket)

                    scheduleNextPing()

                }

            }, 2000L)
        }
        catch (ex: IllegalStateException) {
            // The tick ends without rescheduling, so pinging stops.
            Log.w(LOGTAG, "Tried to schedule on cancelled timer")
        }

    }

}
