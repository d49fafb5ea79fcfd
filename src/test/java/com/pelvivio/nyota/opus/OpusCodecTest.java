/*
 * Encodes five consecutive 20 ms sine frames through the radio's encoder and decodes each one with
 * the same codec. Every packet must be shorter than its PCM input, and the last decoded frame must
 * keep much of the input's level.
 */
package com.pelvivio.nyota.opus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvivio.nyota.connection.encoderDecoders.OpusEncoderDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Microphone frames through the radio's Opus set-up (48 kHz mono VoIP, 128 kbit/s) and back to PCM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OpusCodecTest {

    @Test
    public void sineFramesEncodeAndDecodeToAudibleFramesOfTheSameLength() {
        OpusEncoderDecoder audio = new OpusEncoderDecoder();
        audio.codec = new OpusCodec();
        audio.codec.init(48000, 1, OpusCodec.ApplicationType.VoIP);
        audio.codec.setEncoderBitrate(128000);
        byte[] pcm = null;
        for (int frame = 0; frame < 5; frame++) {
            // 960 samples at 48000 Hz is 20 ms, and at two bytes per 16-bit mono sample that is
            // 1920 bytes.
            byte[] raw = new byte[1920];
            for (int i = 0; i < 960; i++) {
                // The phase index frame * 960 + i runs on across frames, so the five frames form
                // one continuous 440 Hz tone; a peak of 8000 gives an RMS of 8000/√2, about 5657.
                short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (frame * 960 + i) / 48000.0));
                raw[2 * i] = (byte) s;
                raw[2 * i + 1] = (byte) (s >> 8);
            }
            byte[] encoded = audio.encode(raw);
            assertTrue(encoded.length > 0 && encoded.length < raw.length);
            pcm = audio.codec.decode(encoded, 960);
            assertEquals(1920, pcm.length);
        }
        double sum = 0;
        for (int i = 0; i < 960; i++) {
            // The low byte is masked with 0xff so it does not sign-extend, while the high byte
            // keeps its sign, so negative samples come back negative.
            double s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += s * s;
        }
        // Only the last decoded frame is measured, and the threshold 2000 is about a third of the
        // input's RMS of 5657.
        assertTrue(Math.sqrt(sum / 960) > 2000);
        // A datagram that is no Opus packet decodes to nothing, not to null.
        assertEquals(0, audio.codec.decode(new byte[] {(byte) 0xFF}, 960).length);
        audio.codec.release();
    }
}
