/*
 * Plays the connect sound that a SoundPlayer preloaded, at half volume on both channels. It does
 * nothing when that sound is missing from the map or stored as null.
 */
package com.pelvivio.nyota;

import android.media.MediaPlayer;

import com.brilazo.app.R;

public final class SoundPlayerConnectRunnable implements Runnable {
    public final SoundPlayer player;
    public SoundPlayerConnectRunnable(SoundPlayer player) {
        this.player = player;
    }
    @Override
    public final void run() {

        MediaPlayer connectSound = player.sounds.get(R.raw.connect);

        if (connectSound == null) {
            return;
        }

        connectSound.setVolume(0.5F, 0.5F);
        connectSound.start();
    }
}
