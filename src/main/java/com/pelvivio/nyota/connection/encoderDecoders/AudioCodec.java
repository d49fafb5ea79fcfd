/*
 * Contract for a codec that decodes RTP-headed payloads and encodes raw audio bytes.
 */
package com.pelvivio.nyota.connection.encoderDecoders;

import android.util.Pair;

import com.pelvivio.rtpjava.RTPHeader;

public interface AudioCodec {
    Pair<byte[], RTPHeader> decode(Pair<byte[], RTPHeader> in);
    byte[] encode(byte[] in);
}
