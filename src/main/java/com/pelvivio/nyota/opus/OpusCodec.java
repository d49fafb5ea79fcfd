/*
 * Java front for an Opus audio codec implemented in the native easyopus library, which is loaded
 * when the class is initialized. Each public method forwards its arguments unchanged to a matching
 * native method and returns its result, and the constructor stores what nativeConstructor returns
 * in nativeHandle.
 */
package com.pelvivio.nyota.opus;

public class OpusCodec {
    static {
        System.loadLibrary("easyopus");
    }

    private long nativeHandle;

    public OpusCodec() {
        nativeHandle = nativeConstructor();
    }

    public void init(int sampleRate, int numChannels, int application) {
        nativeInit(sampleRate, numChannels, application);
    }

    public void release() {
        nativeRelease();
    }

    public void setEncoderBitrate(int bitrateBitsPerSecond) {
        nativeSetEncoderBitrate(bitrateBitsPerSecond);
    }

    public void setEncoderComplexity(int complexity) {
        nativeSetEncoderComplexity(complexity);
    }

    /**
     * Returns the byte array the native encoder produces from raw starting at rawOffset; no length
     * is passed, so how many bytes are read is left to the native side.
     */
    public byte[] encode(byte[] raw, int rawOffset) {
        return nativeEncode(raw, rawOffset);
    }

    public byte[] decode(byte[] encoded, int encodedSize) {
        return nativeDecode(encoded, encodedSize);
    }

    /**
     * Values to pass as the application argument of init.
     */
    public static class ApplicationType {
        public static int VoIP = 2048;
        public static int Audio = 2049;
        public static int LowLatency = 2051;
    }

    private native long nativeConstructor();
    private native void nativeInit(int sampleRate, int numChannels, int application);
    private native void nativeRelease();
    private native void nativeSetEncoderBitrate(int bitRate);
    private native void nativeSetEncoderComplexity(int complexity);
    private native byte[] nativeEncode(byte[] raw, int rawOffset);
    private native byte[] nativeDecode(byte[] encoded, int encodedSize);
}
