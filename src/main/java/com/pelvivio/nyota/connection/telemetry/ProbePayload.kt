package com.pelvivio.nyota.connection.telemetry

import com.pelvivio.rtpjava.RTCPAppPacketType

/**
 * Probe packet. 12 bytes.
 * All are BIG ENDIAN
 *
 * 0             1             2             3
 * | RTCP version      | Probe type    | Probe sequence                ||
 * | Probe sequence    | Last seen     | Loss count                    |
 *
 * <---------- 12 bytes (multiple of 32) ---------->|
 *
 * RTCP version                     1 byte      0x02
 *
 * Probe type                       1 byte
 *
 * Sequence                         4 bytes
 *
 * Last seen                        4 bytes     Probe sequence received at receiver.
 *                                              Used to determine packet loss percentage on return.
 *                                              Perform this: (last_sent - last_seen) / last_sent
 *
 * Loss count                       2 bytes
 */
class ProbePayload constructor(
    val type: ProbeType,
    val probeSequence: Int,
    errorCount: Int,
) {

    companion object {
        /**
         * RTCPApp.init takes this subtype, which separates probes from other "NYOT" app packets.
         */
        val appSubtype = RTCPAppPacketType.PROBE
    }

}
