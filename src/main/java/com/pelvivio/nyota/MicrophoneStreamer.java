package com.pelvivio.nyota;

import android.media.AudioFormat;
import android.media.AudioRecord;

import android.util.Log;

import com.pelvivio.nyota.connection.ClientChannel;

public final class MicrophoneStreamer {
    /**
     * Computed once, when the class loads. The arguments are sample rate, channel configuration
     * and encoding, in that order.
     */
    public static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    public boolean isTransmitting = false;
    public AudioRecord microphone;
    public final ClientChannel listener;
    public Runnable onStopCallback = null;
    public MicrophoneStreamer(ClientChannel listener) {
        this.listener = listener;
    }

    /**
     * Receives each recorded frame while transmitting.
     */
    public interface MicrophoneListener {
        void bytesRead(byte[] b);
    }

    /**
     * Blocking: records and hands on 20 ms frames (960 samples of 16-bit mono at 48 kHz) until
     * isTransmitting is cleared, then releases the microphone and runs onStopCallback. Any
     * exception ends streaming.
     */
    public void streamMicrophone() {
        try {
            microphone.startRecording();
            // Clearing isTransmitting ends streaming only after the frame being filled is
            // complete.
            while (isTransmitting) {
                byte[] singleFrame = new byte[1920];
                int offset = 0;
                // read() may return fewer bytes than asked, so reading repeats until the frame is
                // full.
                while (offset < singleFrame.length) {
                    int numBytesRead = microphone.read(singleFrame, offset, singleFrame.length - offset);
                    if (numBytesRead < 0) {
                        throw new IllegalStateException("AudioRecord.read failed: " + numBytesRead);
                    }
                    offset += numBytesRead;
                }
                listener.bytesRead(singleFrame);
            }
            microphone.release();
            if (onStopCallback != null) {
                onStopCallback.run();
            }
        } catch (Exception e) {
            Log.e("MicrophoneStreamer", "Streaming stopped", e);
            if (microphone != null) {
                microphone.release();
            }
            if (onStopCallback != null) {
                onStopCallback.run();
            }
        }
    }
}
