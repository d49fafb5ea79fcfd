/*
 * Turns raw 16-bit PCM chunks into a decibel level. Each call decodes one chunk, keeps the newest
 * five in pcmBuffer, and takes the RMS over the chunks that arrived within the last 150 ms. It
 * returns that RMS in dB relative to reference, which is about 0.707.
 */
package com.pelvivio.nyota.ui;

import java.util.ArrayList;

public final class NyotaAmplitudeMeter {
    public final ArrayList<PCMData> pcmBuffer = new ArrayList<>();
    public final float reference = (float) (Math.sqrt(2) / 2);
    public long lastReceived = 0;

    public float computePCM(byte[] pcmDataArray) {
        lastReceived = System.currentTimeMillis();

        PCMData next = new PCMData();
        next.timestamp = System.currentTimeMillis();
        // An odd byte count throws, because the loop reads index i + 1 past the end.
        float[] pcmNormalized = new float[pcmDataArray.length / 2];
        for (int i = 0; i < pcmDataArray.length; i = i + 2) {
            // 16-bit little-endian samples: the low byte is unsigned
            pcmNormalized[i / 2] = ((pcmDataArray[i] & 0xFF) | (pcmDataArray[i + 1] << 8));
        }
        next.buffer = pcmNormalized;
        pcmBuffer.add(next);
        // Drops the oldest entry so that at most five chunks are held.
        if (pcmBuffer.size() > 5) {
            pcmBuffer.remove(0);
        }

        float root_mean_square = 0.0f;
        float total = 0.0f;
        float count = 0.0f;

        for (int i = 0; i < pcmBuffer.size(); i++) {
            PCMData entry = pcmBuffer.get(i);
            if (entry != null && System.currentTimeMillis() - entry.timestamp < 150) {
                for (int j = 0; j < entry.buffer.length; j++) {
                    // Dividing by 32768 scales the samples into [-1, 1).
                    float pcmDataFloat = entry.buffer[j] / 32768.0f;
                    total = total + pcmDataFloat * pcmDataFloat;
                }
                count += entry.buffer.length;
            }
            // If no samples were counted, for example from empty input, the result is 0/0, which
            // is NaN.
            root_mean_square = (float) Math.sqrt(total / count);
        }
        // Equal to 20·log10(rms/reference): an RMS of 0.0707 gives -20 dB, and silence gives
        // -Infinity.
        return (float) Math.log10(root_mean_square / reference * (root_mean_square / reference)) * 10.0f;
    }

    public static final class PCMData {
        public long timestamp;
        public float[] buffer;
    }

}
