/*
 * Holds MediaPlayers keyed by raw resource id. Only the connect sound is loaded, at construction,
 * and SoundPlayerConnectRunnable plays it later.
 */
package com.pelvivio.nyota;

import android.media.MediaPlayer;

import androidx.appcompat.app.AppCompatActivity;

import com.brilazo.app.R;

import java.util.HashMap;

public final class SoundPlayer {

    public final HashMap<Integer, MediaPlayer> sounds;

    public SoundPlayer(AppCompatActivity context) {
        this.sounds = new HashMap<>();

        // MediaPlayer.create returns null when the player cannot be made, so this entry may be
        // null.
        sounds.put(R.raw.connect, MediaPlayer.create(context, R.raw.connect));
    }
}
