/*
 * Maps RTCP APP subtype numbers to named constants. fromInt checks every constant and falls back
 * to UNKNOWN, so fromInt(20) gives TONE_DETECTED and fromInt(5) gives UNKNOWN.
 */
package com.pelvivio.rtpjava;

/**
 * Subtypes of RTCP APP packets.
 */
public enum RTCPAppPacketType {
    PROBE(1),
    TIME_SYNC(2),
    CONTROL(3),
    PERMISSION_RESET(10),
    TONE_DETECTED(20),
    UNKNOWN(99);

    private final int val;

    private RTCPAppPacketType(int val) {
        this.val = val;
    }

    public int getValue() {
        return val;
    }

    public static RTCPAppPacketType fromInt(int typeVal) {
        RTCPAppPacketType[] types = values();

        RTCPAppPacketType matchingType = UNKNOWN;

        for(RTCPAppPacketType type : types) {
            if(type.getValue() == typeVal) {
                matchingType = type;
            }
        }

        return matchingType;
    }
}
