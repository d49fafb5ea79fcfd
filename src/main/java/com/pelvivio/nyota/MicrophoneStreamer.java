package com.pelvivio.nyota;

import android.media.AudioRecord;

import com.pelvivio.nyota.connection.ClientChannel;
import com.pelvivio.nyota.connection.ClientChannel$$ExternalSyntheticLambda5;

public final class MicrophoneStreamer {
    /**
     * Computed once, when the class loads. The arguments are sample rate, channel configuration
     * and encoding, in that order.
     */
    public static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(48000, 16, 2);
    public boolean isTransmitting = false;
    public AudioRecord microphone;
    public final ClientChannel listener;
    public ClientChannel$$ExternalSyntheticLambda5 onStopCallback = null;
    public MicrophoneStreamer(ClientChannel listener) {
        this.listener = listener;
    }
}
