/*
 * Common contract for RTCP packet wrappers: report a length, serialize to bytes and parse from
 * bytes.
 */
package com.pelvivio.rtpjava;

public interface RTCPMessage {
    int length();
    byte[] serialize();
    void parse(byte []buffer);
}
