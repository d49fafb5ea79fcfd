package com.pelvivio.nyota.connection.telemetry

/**
 * Formats a byte as a two-digit hexadecimal string, e.g. 0x0A
 */
val TransmissionControlHexFormatter = { byte: Byte ->
    String.format("0x%02X", byte)
}
