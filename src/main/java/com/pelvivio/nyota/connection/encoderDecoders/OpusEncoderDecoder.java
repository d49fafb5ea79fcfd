/*
 * Adapts an OpusCodec to AudioCodec by passing a fixed size of 960 to every call. Decode carries
 * the RTP header through unchanged.
 */
package com.pelvivio.nyota.connection.encoderDecoders;

import android.util.Pair;

import com.pelvivio.nyota.opus.OpusCodec;
import com.pelvivio.rtpjava.RTPHeader;

public final class OpusEncoderDecoder implements AudioCodec {

    /**
     * Must be assigned before encode or decode is called, because both methods use it directly.
     */
    public OpusCodec codec;

    @Override public Pair<byte[], RTPHeader> decode(Pair<byte[], RTPHeader> in) {
        byte[] array = in.first;
        // A null payload yields null instead of a pair.
        if (array == null) { return null; }
        final int size = 960;
        return new Pair<>(codec.decode(array, size), in.second);
    }

    @Override public byte[] encode(byte[] in) {
        final int size = 960;
        return codec.encode(in, size);
    }
}
