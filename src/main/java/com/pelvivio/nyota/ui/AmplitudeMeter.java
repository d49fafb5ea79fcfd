/*
 * Holds timestamped float sample buffers in a shared list, plus a fixed reference level of
 * sqrt(2)/2.
 */
package com.pelvivio.nyota.ui;

import java.util.ArrayList;

public final class AmplitudeMeter {
    public final ArrayList<PCMData> pcmBuffer = new ArrayList<>();

    public final float reference = (float) Math.sqrt(2) / 2.0f;

    public final static class PCMData {
        public long timestamp;
        public float[] buffer;
    }
}
