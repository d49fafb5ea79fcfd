/*
 * Builds one outgoing RTP header, initialised once by calling init with 96, the caller's ssrc and
 * two zeros.
 */
package com.pelvivio.nyota.connection.encoderDecoders;

import com.pelvivio.rtpjava.RTPHeader;

public final class RTPEncoderDecoder {

    public final RTPHeader txHeader;

    public RTPEncoderDecoder(long ssrc) {
        txHeader = new RTPHeader();
        txHeader.init(96, ssrc, 0, 0L);
    }
}
