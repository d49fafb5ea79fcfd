package com.pelvivio.nyota.connection.telemetry

/**
 * Probe type byte of a probe packet (ProbePayload). This side sends PROBE (ProbeSendTask writes 0);
 * the peer's KEV probes carry the sequence that is echoed back as "last seen". Any other byte is
 * INVALID.
 */
enum class ProbeType(val value: Int) {
    INVALID(-1),
    KEV(1),
    PROBE(0)
}
