/*
 * Wraps a native RTCP SDES packet through a long handle created in the constructor. To build a
 * packet, call initalize, add an entry per SSRC with addEntry, then attach typed items for that
 * SSRC with setItem before calling serialize. For received data, parse fills the native packet and
 * getEntries returns its sources as RTCPSourceEntry objects. free releases the native memory.
 */
package com.pelvivio.rtpjava;

public class RTCPSourceDescriptor implements RTCPMessage {
    private long nativeHandle;
    private int packetLength = 0;

    public RTCPSourceDescriptor() {
        this.nativeHandle = nativeConstructor();
    }

    private native long nativeConstructor();

    // when the application is finished with this descriptor, the native memory must be freed
    public void free() {
        nativeFree();
    }
    private native void nativeFree();

    public void initalize() {
        nativeInit();
    }
    private native void nativeInit();

    public void addEntry(long ssrc) {
        this.nativeAddEntry(ssrc);
    }
    private native void nativeAddEntry(long ssrc);

    public void setItem(long ssrc, int type, String value) {
        this.nativeSetItem(ssrc, type, value);
    }
    private native void nativeSetItem(long ssrc, int type, String value);

    public RTCPSourceEntry [] getEntries() {
        return nativeGetSourceEntries();
    }
    private native RTCPSourceEntry [] nativeGetSourceEntries();

    // RTCPMessage methods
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
        // length reports the size of the last buffer passed to parse and stays 0 until parse is
        // first called.
        packetLength = buffer.length;
        nativeParse(buffer, buffer.length);
    }
    private native void nativeParse(byte[] buffer, int len);

    // types for RTCP SDES entries
    public static class SourceDescriptorTypes {
        /**
         * Item type codes used by setItem and read back from RTCPSourceEntryItem.type;
         * RTCPMember.update acts on CNAME, NAME, EMAIL and TOOL.
         */
        public static final int RTCP_SDES_END   = 0;
        public static final int RTCP_SDES_CNAME = 1;
        public static final int RTCP_SDES_NAME  = 2;
        public static final int RTCP_SDES_EMAIL = 3;
        public static final int RTCP_SDES_PHONE = 4;
        public static final int RTCP_SDES_LOC   = 5;
        public static final int RTCP_SDES_TOOL  = 6;
        public static final int RTCP_SDES_NOTE  = 7;
        public static final int RTCP_SDES_PRIV  = 8;
    }
}
