package com.pelvivio.rtpjava;

/**
 * Code for managing the RTP header which appears at the start of all RTP packets and
 * works in tandem with the native RTP header implementation.
 *
 */
public class RTPHeader {
    static {
        System.loadLibrary("rtpjava");
    }
    /**
     * Address of the native header. It stays set after free.
     */
    private long nativeHandle;

    /**
     * Wraps a native header that already exists instead of allocating one.
     */
    public RTPHeader(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public RTPHeader() {
        this.nativeHandle = nativeConstructor();
    }

    private native long nativeConstructor();

    // when the application is finished with this RTPHeader instance, we
    // need to free the allocated native memory
    public void free() {
        nativeFree();
    }
    private native void nativeFree();

    // Create a new packet header with a certain payload type, SSRC, sequence number,
    // and timestamp
    public void init(int pt, long ssrc, int seq, long ts) {
        nativeInit(pt, ssrc, seq, ts);
    }
    private native void nativeInit(int pt, long ssrc, int seq, long ts);

    /**
     * Sets the header extension. The returned code comes from native code unchanged.
     */
    public int setExt(int xtype, int csrc_count, int xl) {
        return nativeSetExt(xtype, csrc_count, xl);
    }
    private native int nativeSetExt(int xtype, int csrc_count, int xl);

    // Get the size of an RTP header
    public int size() {
        return nativeSize();
    }
    private native int nativeSize();

    // Get the sequence number for an RTP header
    public long getSeq() {
        return nativeGetSeq();
    }
    private native long nativeGetSeq();

    // Get the SSRC for an RTP header
    public long getSSrc() {
        return nativeGetSSrc();
    }
    private native long nativeGetSSrc();

    // Look up the given source in this header
    public int findCCrc(long ssrc) {
        return nativeFindCrc(ssrc);
    }
    private native int nativeFindCrc(long ssrc);

    // Increment the sequence number by 'seq_incr'
    public void incrementSequence(int seq_incr) {
        nativeIncrementSequence(seq_incr);
    }
    private native void nativeIncrementSequence(int seq_incr);

    // Increment the timestamp by 'ts_incr'
    public void incrementTimestamp(int ts_incr) {
        nativeIncrementTimestamp(ts_incr);
    }
    private native void nativeIncrementTimestamp(int ts_incr);

    // clear RTP extensions on this packet
    public void clearExt() {
        nativeClearExt();
    }
    private native void nativeClearExt();

    /**
     * Serialize the RTP Header into a byte array
     * @return A byte[] in RTP wire format representing the header
     */
    public byte[] serialize() {
        return nativeSerialize();
    }
    private native byte[] nativeSerialize();

    /**
     * Parse an RTP header out of a byte array containing an RTP wire formatted header
     * @return The number of bytes read during the header parsing
     */
    public int parse(byte[] data, int len) {
        // The header is read from the start of data, at most len bytes of it (the receive paths
        // pass data.size). The payload starts at the returned count; -1 means no header was read.
        return nativeParse(data, len);
    }
    private native int nativeParse(byte[] data, int len);
}
