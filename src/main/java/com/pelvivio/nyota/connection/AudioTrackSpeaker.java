/*
 * Holds a single Android AudioTrack in a final public field that the constructor sets once.
 */
package com.pelvivio.nyota.connection;

import android.media.AudioTrack;

public final class AudioTrackSpeaker {

    public final AudioTrack audioTrack;

    public AudioTrackSpeaker(AudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }
}
