package com.pelvivio.nyota.connection.telemetry

import com.pelvivio.rtpjava.RTCPAppPacketType

/**
 * Time sync packet. 26 bytes, BIG ENDIAN.
 *
 * Version                          1 byte      0x01
 * Type                             1 byte      0 request, 1 response
 * Originate timestamp              8 bytes     Sender's clock when the request left, in µs
 * Receive timestamp                8 bytes     Peer's clock when the request arrived
 * Transmit timestamp               8 bytes     Peer's clock when the response left
 *
 * receivedAt is this side's clock (µs since boot) when the packet arrived.
 */
class TimeSyncPayload(
    val type: Type,
    val originateTimestamp: ULong,
    val receiveTimestamp: ULong,
    val transmitTimestamp: ULong,
    val receivedAt: ULong
) {
    enum class Type(val value: Int) {
        REQUEST(0),
        RESPONSE(1),
        INVALID(-1)
    }

    companion object {
        /**
         * RTCPApp.init takes this subtype, which separates time sync from other "NYOT" app packets.
         */
        val appSubtype = RTCPAppPacketType.TIME_SYNC
    }
}
