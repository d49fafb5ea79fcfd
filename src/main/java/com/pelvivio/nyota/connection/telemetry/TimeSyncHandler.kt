package com.pelvivio.nyota.connection.telemetry

import com.pelvivio.nyota.CircularBuffer
import com.pelvivio.nyota.connection.session.SocketSession
import java.util.Timer

class TimeSyncHandler(
    val session: SocketSession,
    val ssrc: Long,
    val interval: Long
) {

    // We only want to ringbuffer the last 12 responses
    val responses = CircularBuffer<TimeSyncPayload>(12)

    /**
     * A cancelled java.util.Timer can't schedule again, so restarting needs a new instance.
     */
    var timer: Timer = Timer()

}
