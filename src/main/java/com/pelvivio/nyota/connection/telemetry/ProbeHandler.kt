/*
 * Holds the session, SSRC, sequence counters and timer used when sending probe packets.
 */
package com.pelvivio.nyota.connection.telemetry

import com.pelvivio.nyota.connection.session.SocketSession
import java.util.Timer

class ProbeHandler(
    val session: SocketSession,
    val ssrc: Long
) {

    var probeSequence = 0
    var lastProbeSeen = 0

    var probeTimer: Timer? = null

}
