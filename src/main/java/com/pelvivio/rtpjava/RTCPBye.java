/*
 * Java wrapper for a native RTCP BYE packet reached through a long handle, with the rtpjava
 * library loaded in the static block. A packet is either created natively or wraps an existing
 * handle. init prepares it, addSource appends SSRCs and findSource queries them natively.
 * serialize and parse move between the packet and wire bytes.
 */
package com.pelvivio.rtpjava;

public class RTCPBye implements RTCPMessage {
    static {
        System.loadLibrary("rtpjava");
    }
    private long nativeHandle;
    private int packetLength = 0;

    public RTCPBye(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public RTCPBye() {
        this.nativeHandle = nativeConstructor();
    }

    private native long nativeConstructor();

    public void init() {
        nativeInit();
    }
    private native void nativeInit();

    public void addSource(long ssrc) {
        nativeAddSource(ssrc);
    }
    private native void nativeAddSource(long ssrc);

    public int findSource(long ssrc) {
        return nativeFindSource(ssrc);
    }
    private native int nativeFindSource(long ssrc);

    // RTCPMessage implementation
    @Override /*RTCPMessage*/
    public int length() {
        return packetLength;
    }

    @Override /*RTCPMessage*/
    public byte [] serialize() {
        return nativeSerialize();
    }
    private native byte[] nativeSerialize();

    @Override /*RTCPMessage*/
    public void parse(byte [] buffer) {
        nativeParse(buffer, buffer.length);
    }
    private native void nativeParse(byte[] buffer, int len);
}
