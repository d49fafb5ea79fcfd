/*
 * Java wrapper around a native RTCP APP packet reached through a long handle, with the rtpjava
 * library loaded in the static block before any native call. An instance either adopts an existing
 * handle or creates one with nativeConstructor. After that, init sets the subtype, the setters
 * fill name, SSRC and payload, and serialize and parse convert to and from wire bytes. The getters
 * turn native results into Java types: the SSRC is widened as unsigned and the name is unpacked
 * from a long into text.
 */
package com.pelvivio.rtpjava;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class RTCPApp implements RTCPMessage {
    static {
        System.loadLibrary("rtpjava");
    }
    private long nativeHandle;
    private int packetLength = 0;

    public RTCPApp(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public RTCPApp() {
        this.nativeHandle = nativeConstructor();
    }

    private native long nativeConstructor();

    public void init(int subtype) {
        nativeInit(subtype);
    }
    private native void nativeInit(int subtype);

    public byte [] getPayload() {
        return nativeGetPayload();
    }
    private native byte [] nativeGetPayload();

    public String getPayloadString() {
        try {
            return new String(getPayload(), "UTF-8").trim();
        } catch(UnsupportedEncodingException e) {
            return "";
        }
    }

    public long getSSRC() {
        // The native SSRC arrives as a signed int, so masking after widening gives the unsigned
        // 32-bit value; for example, -1 becomes 4294967295.
        return nativeGetSSRC() & 0xFFFFFFFFL;
    }
    private native int nativeGetSSRC();

    public int getSubtype() {
        return nativeGetSubtype();
    }
    private native int nativeGetSubtype();

    public String getName() {
        try {
            // Unpack the name from the packed long, most significant byte first
            long intName = nativeGetName();
            byte[] name = new byte[8];
            for(int i = 0; i < 8; i++) {
                // Each pass stores the current low byte one slot further from the end. A long
                // whose low bytes are 0x41 then 0x42 ends with name[6]=0x41 and name[7]=0x42, and
                // trim then strips the leading zero bytes.
                name[7-i] = (byte)((intName & 0x00000000000000FF));
                intName = intName >> 8;
            }
            return new String(name, "UTF-8").trim();
        } catch(UnsupportedEncodingException e) {
            return "";
        }
    }
    private native long nativeGetName();

    public void setName(String name) {
        try {
            byte[] nameBytes = name.getBytes("US-ASCII");
            // BigInteger with signum 1 reads the bytes as an unsigned big-endian number, and
            // longValue keeps only the low 64 bits, so only the last 8 characters of a longer name
            // survive.
            nativeSetName(new BigInteger(1, nameBytes).longValue());
        } catch(UnsupportedEncodingException e) {
            return;
        }
    }
    private native void nativeSetName(long name);

    public void setPayload(String payload) {
        try {
            byte[] payloadBytes = payload.getBytes("US-ASCII");
            this.nativeSetPayload(payloadBytes, payloadBytes.length);
        } catch(UnsupportedEncodingException e) {
            return;
        }
    }

    public void setPayloadBytes(byte [] payload) {
        this.nativeSetPayload(payload, payload.length);
    }
    private native void nativeSetPayload(byte[] payload, int len);

    public void setSSRC(long ssrc) {
        nativeSetSSRC(ssrc);
    }
    private native void nativeSetSSRC(long ssrc);

    // RTCPMessage Implementation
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
