package com.pelvivio.nyota.connection.telemetry

/**
 * Sub-type byte of a transmission control packet (TransmissionControlPacketPayload). KEY_IN and
 * KEY_OUT mark the start and end of a transmission; the *_RCV types acknowledge them. Any other
 * byte is INVALID.
 */
enum class TransmissionControlPacketType(val value: Int) {
    KEY_IN(1),
    KEY_IN_RCV(2),
    KEY_OUT(4),
    KEY_OUT_RCV(5),
    INVALID(0)
}
