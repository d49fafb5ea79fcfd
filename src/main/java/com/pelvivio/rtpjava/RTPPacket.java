/*
 * Creates a native RTP packet from a byte array read from the given offset, or wraps an existing
 * native handle.
 */
package com.pelvivio.rtpjava;

public class RTPPacket {
    static {
        System.loadLibrary("rtpjava");
    }
    private long nativeHandle;

    public RTPPacket(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public RTPPacket(byte[] data, int offset) {
        this.nativeHandle = nativeConstructor(data, offset);
    }

    private native long nativeConstructor(byte[] data, int offset);
}
