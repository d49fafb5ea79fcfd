/*
 * Drives one channel row of the UI: a name label, agency label, status line, volume bar and
 * silence button, all bound to the NyotaManager slot at channelIDX. Nothing is wired until
 * setManager runs, because configureChannel returns at once while manager is null. After that,
 * both manager and slot reset events rebuild the binding. Slot events such as pcm, authenticated
 * and disconnected update shared fields, and a 500 ms status timer reads those fields to choose
 * the status text. Listeners and timers run off the main thread, so view updates are posted
 * through runOnUiThread. Disconnects and failed reservations feed a retry loop that makes at most
 * six attempts before giving up.
 */
package com.pelvivio.nyota.ui;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelvivio.nyota.ActiveCommsModule;
import com.pelvivio.nyota.EventEmitter;
import com.pelvivio.nyota.NyotaManager;
import com.pelvivio.nyota.SoundPlayer;
import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.pelvivio.nyota.channelSlot.ChannelSlot;
import com.pelvivio.nyota.channelSlot.EmptyChannelSlot;
import com.pelvivio.nyota.connection.ClientChannel;
import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.dataObjects.ToneSelection;
import com.pelvivio.nyota.ui.settingsPages.ChannelSelectListener;
import com.brilazo.app.R;
import com.pelvivio.rtpjava.RTCPMember;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ChannelSelectListener, so choosing a channel in the settings pages assigns it to this
 * row's slot.
 */
public final class NyotaUIChannel implements ChannelSelectListener {
    /**
     * Includes the row index so log lines from different rows can be told apart.
     */
    public final String LOGTAG;
    /**
     * Slot index shown by this row. Index 0 is treated as the top channel in analytics flags and
     * in the topChannelConnected and topChannelDisconnected events.
     */
    public final int channelIDX;

    public final TextView channelName;
    public final TextView slotAgencyName;
    public final TextView channelStatus;
    public final ProgressBar volumeMeter;
    public final NyotaAmplitudeMeter amplitudeMeter;
    public final SoundPlayer soundPlayer;
    public final FragmentActivity mainActivity;
    /**
     * Stays null until setManager is called. Most methods return early, or skip their work, while
     * it is null.
     */
    public NyotaManager manager;
    /**
     * Name of the first RTCP source from the latest senderSource event. It is shown as "NAME:"
     * while audio is arriving, and cleared once no PCM has arrived for 750 ms.
     */
    public String senderName = null;


    /**
     * Emits needAuthentication when the silence button is tapped without a manager or a valid auth
     * token.
     */
    public final EventEmitter<String> emitter = new EventEmitter<>();

    @Override
    public final void onChannelClicked(CommsChannel selectedChannel) {
        // Without a manager the selection is not applied, but the analytics event below is still
        // sent.
        if (manager != null) {
            manager.setSlotForChannel(channelIDX, selectedChannel, true);
        }
        // The boolean argument is true only for the top row. The trailing 3 is passed through
        // unchanged.
        ActiveCommsModule.getInstance().analyticsListener.sendChannelSelectedEvent(selectedChannel, channelIDX == 0, 3);
    }

    /**
     * Returns true as soon as any tone selection is enabled. It returns false when there are no
     * selections, and also whenever manager is null, regardless of the channel's selections.
     */
    public final boolean channelHasToneSelectionsEnabled(CommsChannel channel) {
        if (this.manager != null) {
            for (ToneSelection selection : channel.toneSelections) {
                if (selection.enabled) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Floor of the dB scale. updateVolumeMeter maps -35 dB to meter level 0, so passing this value
     * empties the bar.
     */
    public final float SET_SILENT = -35.0F;
    public final ImageButton silenceButton;
    /**
     * Mirrors the slot's silence flag. It is changed by the button, by the silenced and unsilenced
     * slot events, by setManager and by configureChannel.
     */
    public boolean isSilenced = false;

    /**
     * At most one per row. It is created lazily in configureChannel and cancelled when the slot
     * becomes empty.
     */
    public Timer statusUpdateTimer;
    public Timer remakeReservationTimer;
    /**
     * True while the retry loop is active. It makes the status timer show RECONNECTING even when
     * the slot itself reports disconnected.
     */
    public boolean reconnecting;
    /**
     * Latest status that arrived while statusBlocked was set. It is applied when the one-second
     * block expires.
     */
    public String lastStatus = "";
    public ChannelSlot.ConnectionState lastState = ChannelSlot.ConnectionState.CONNECTION_STATE_UNKNOWN;
    /**
     * Cycles 0 to 3 and sets how many " ." groups follow RECONNECTING.
     */
    public int reconnectingDots = 0;
    /**
     * Set for one second after a status is shown, so that non-override updates are queued in
     * lastStatus instead of replacing it immediately.
     */
    public boolean statusBlocked;
    public Timer statusBlockedTimer = null;
    public boolean hasTonesEnabled = false;
    /**
     * Chooses IDLE over CONNECTED once PCM has been heard since the last connect.
     */
    public boolean hasHeardTransmission = false;
    /**
     * While true, the status timer and updateStatus leave the status text untouched.
     */
    public boolean isTransmitting = false;

    public NyotaUIChannel(FragmentActivity mainActivity, int channelIDX, TextView channelName, TextView slotAgencyName, TextView channelStatus, ImageButton silenceButton, ProgressBar volumeMeter) {
        this.mainActivity = mainActivity;
        this.channelIDX = channelIDX;
        LOGTAG = "NyotaUIChannel " + channelIDX;
        this.channelName = channelName;
        this.slotAgencyName = slotAgencyName;
        this.channelStatus = channelStatus;
        this.silenceButton = silenceButton;
        this.volumeMeter = volumeMeter;
        statusUpdateTimer = null;
        remakeReservationTimer = null;
        reconnecting = false;
        amplitudeMeter = new NyotaAmplitudeMeter();
        soundPlayer = new SoundPlayer(mainActivity);
        // The manager is still null here, so this call returns immediately. Real configuration
        // happens in setManager.
        this.configureChannel();

        this.channelName.setOnClickListener(view -> {
            if (this.manager != null) {
                manager.emit(this.channelIDX, "channelNameClicked");
            }
        });

        this.silenceButton.setOnClickListener(view -> {
            // The tap is refused and needAuthentication is emitted when there is no manager or its
            // token check fails.
            if (manager == null || !manager.checkAuthToken()) {
                emitter.emit(null, "needAuthentication");
                return;
            }

            if (manager != null) {
                // Flip current UI state
                this.isSilenced = !this.isSilenced;

                // Update internal state and persist it
                if (channelIDX < manager.channelSlots.size()) {
                    // The flag is pushed to the slot and persisted under the per-index preference
                    // key, but only when the index is inside the slot list.
                    manager.channelSlots.get(channelIDX).setSilenced(isSilenced);
                    SharedPreferences.Editor editor = manager.preferences.edit();
                    editor.putBoolean(NyotaManager.ManagedPreferenceIds.slotSilenced.get(channelIDX), isSilenced);
                    editor.apply();
                }

                // Redraws with the button's current enabled state, so a disabled button keeps the
                // mute icon.
                updateSilenceButtonUI(silenceButton.isEnabled());
                CommsChannel commsChannel = currentChannelSlot.getCommsChannel();
                if (isSilenced) {
                    // The muted event also reports whether tones or alert unmuting could still
                    // sound on this channel.
                    ActiveCommsModule.getInstance().analyticsListener.sendChannelMutedEvent(commsChannel, hasTonesEnabled, currentChannelSlot.getCommsChannel().alertUnmutingEnabled, manager.slotIndexForChannel(commsChannel) == 0);
                } else {
                    ActiveCommsModule.getInstance().analyticsListener.sendChannelUnmutedEvent(commsChannel, ClientChannel.ClientChannelListener.MuteTrigger.Manual, manager.slotIndexForChannel(commsChannel) == 0);
                }
            }
        });

        // With no manager yet, this draws the powered-off look and leaves the silence button
        // disabled.
        updateUIControlsEnabled();
    }

    /**
     * Retry attempts made since the last successful authentication. It is capped at 6 by
     * startReservationRemakeLoop.
     */
    public int countReservationRemakes = 0;
    public ChannelSlot currentChannelSlot;

    /**
     * Rebinds this row to the manager's slot at channelIDX. It picks the slot or an empty
     * placeholder, syncs the silence state and button, then either blanks the row or registers
     * slot listeners, sets the labels and starts the status timer. It runs from setManager and on
     * every manager or slot reset event.
     */
    public final void configureChannel() {
        if (manager == null) {
            return;
        }

        int channelCount = manager.channelSlots.size();
        if (channelCount <= channelIDX) {
            // When the manager has fewer slots than this index, a placeholder slot stands in, so
            // the rest of the code can rely on currentChannelSlot being set.
            currentChannelSlot = new EmptyChannelSlot();
        } else {
            currentChannelSlot = manager.channelSlots.get(channelIDX);
        }

        // Existing slot listeners are cleared before the handlers below are registered, since this
        // method runs again on each reset.
        currentChannelSlot.clearListeners();

        this.isSilenced = currentChannelSlot.isSilenced();
        // The silence button is usable only for a real channel while the manager is powered on.
        final boolean hasChannel = !currentChannelSlot.isEmpty() && manager.isPoweredOn;
        updateSilenceButtonUI(hasChannel);
        mainActivity.runOnUiThread(() -> silenceButton.setEnabled(hasChannel));

        if (currentChannelSlot.isEmpty()) {
            if (statusUpdateTimer != null) {
                // The timer is cancelled on the UI thread, the same thread that creates it, so
                // creation and cancellation cannot interleave.
                mainActivity.runOnUiThread(() -> {
                    statusUpdateTimer.cancel();
                    statusUpdateTimer = null;
                });
            }
            if (!slotAgencyName.getText().toString().equalsIgnoreCase("")) {
                mainActivity.runOnUiThread(() -> {
                    slotAgencyName.setText("".toUpperCase());
                });
            }
            if (!channelName.getText().equals("")) {
                mainActivity.runOnUiThread(() -> {
                    channelName.setText("");
                });
            }
            // Clears the heard flag and empties the volume meter so that the blank row shows no
            // leftover activity.
            setHasHeardTransmission(false);
            updateVolumeMeter(SET_SILENT);
        } else {
            // Each PCM buffer updates the meter from its computed amplitude and marks the row as
            // having heard audio.
            currentChannelSlot.on("pcm", bundle -> {
                byte[] pcm = (byte[]) bundle.get("pcm");
                if (pcm != null) {
                    updateVolumeMeter(amplitudeMeter.computePCM(pcm));
                    setHasHeardTransmission(true);
                }
            });

            CommsChannel channel = currentChannelSlot.getCommsChannel();
            // Tone state is computed only for a channel with a non-empty id. Otherwise it is
            // forced off and a warning is logged.
            if (!channel.id.isEmpty()) {
                hasTonesEnabled = channelHasToneSelectionsEnabled(channel);
                currentChannelSlot.setCommsChannel(channel);
            } else {
                Log.w(LOGTAG, "Empty channel slots have no tones");
                hasTonesEnabled = false;
            }

            // Keeps the button in step when the slot changes its silence state itself, without a
            // tap on this row.
            currentChannelSlot.on("unsilenced", params -> {
                this.isSilenced = false;
                updateSilenceButtonUI(silenceButton.isEnabled());
            });

            currentChannelSlot.on("silenced", bundle -> {
                this.isSilenced = true;
                updateSilenceButtonUI(silenceButton.isEnabled());
            });

            currentChannelSlot.on("refreshPermissions", params -> {
                try {
                    // Failures while handling the permission refresh are logged and do not
                    // propagate out of the listener.
                    manager.handleRefreshPermissionsEvent(channelIDX, params);
                } catch (Exception e) {
                    Log.e(LOGTAG, "refreshPermissions event error: " + e);
                }
            });

            currentChannelSlot.on("senderSource", bundle -> {
                List<RTCPMember> sources = (List<RTCPMember>) bundle.get("sources");
                // Only the first listed source is used. A null or empty list leaves the previous
                // name in place.
                if (sources != null && !sources.isEmpty()) {
                    senderName = sources.get(0).name;
                }
            });

            currentChannelSlot.on("authenticated", params -> {
                // A successful login resets the retry counter, the dot animation and the
                // reconnecting flag, so a later drop starts a fresh cycle of six attempts.
                countReservationRemakes = 0;
                reconnectingDots = 0;
                reconnecting = false;
                // Override bypasses the one-second status block, so CONNECTED appears immediately.
                updateStatus("CONNECTED", currentChannelSlot.getConnectionState(), true);
                setHasHeardTransmission(false);
                if (channelIDX == 0) {
                    manager.emit(null, "topChannelConnected");
                }
                if (manager.canPlayConnectionSound) {
                    // The connected sound is played on its own thread, off the listener's thread.
                    new Thread(() -> soundPlayer.play(SoundPlayer.SoundPlayerSound.connected)).start();
                }
            });

            currentChannelSlot.on("reconnecting", params -> {
                if (channelIDX == 0) {
                    manager.emit(null, "topChannelDisconnected");
                }
            });

            // A drop clears the reconnect animation, shows DISCONNECTED at once, empties the meter
            // and starts the retry loop.
            currentChannelSlot.on("disconnected", params -> {
                reconnectingDots = 0;
                reconnecting = false;
                updateStatus("DISCONNECTED", ChannelSlot.ConnectionState.CONNECTION_STATE_DISCONNECTED, true);
                updateVolumeMeter(SET_SILENT);
                setHasHeardTransmission(false);
                startReservationRemakeLoop();
            });

            // A rejected login starts the same retry loop as a disconnect.
            currentChannelSlot.on("login_rejected", params -> {
                startReservationRemakeLoop();
            });

            currentChannelSlot.on("reset", bundle -> {
                configureChannel();
            });

            currentChannelSlot.on("transmissionEnded", data -> {
                if (manager != null) {
                    try {
                        int channelIndex = this.channelIDX;
                        // Reads duration and muted from the event data. Any failure, such as a
                        // missing key unboxing null, is swallowed and the analytics event is
                        // skipped.
                        double duration = (Double) data.get("duration");
                        boolean muted = (Boolean) data.get("muted");
                        CommsChannel channel2 = manager.channelSlots.get(channelIndex).getCommsChannel();
                        boolean isTopChannel = channelIndex == 0;
                        ActiveCommsModule.getInstance().analyticsListener.sendTransmissionReceivedEvent(channel2, muted, duration, isTopChannel);
                    } catch (Exception e) {
                    }
                }
            });

            String name = currentChannelSlot.getCommsChannel().name;
            // The label is only posted when its text differs, which avoids redundant UI posts on
            // repeated reconfiguration.
            if (!channelName.getText().equals(name)) {
                mainActivity.runOnUiThread(() -> {
                    channelName.setText(name);
                });
            }
            final String agencyName = currentChannelSlot.getCommsChannel().agencyName;
            // The comparison ignores case because the label holds the upper-cased agency name.
            if (!slotAgencyName.getText().toString().equalsIgnoreCase(agencyName)) {
                mainActivity.runOnUiThread(() -> {
                    slotAgencyName.setText(agencyName.toUpperCase());
                });
            }
            if (statusUpdateTimer == null) {
                mainActivity.runOnUiThread(() -> {
                    // Checked again on the UI thread because several configureChannel calls can
                    // queue this runnable before the first one creates the timer.
                    if (statusUpdateTimer != null) {
                        return;
                    }
                    statusUpdateTimer = new Timer();
                    // The first run comes after 100 ms, and later runs follow every 500 ms on the
                    // timer's background thread.
                    statusUpdateTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // No status is computed while transmitting, so the transmit display is
                            // left alone.
                            if (isTransmitting) {
                                return;
                            }
                            // Capture the channel slot once for this update.
                            ChannelSlot channelSlot = currentChannelSlot;
                            // Override is used for an empty slot, for the reconnect animation and
                            // for live receive text, so these bypass the one-second status block.
                            boolean boolOverride = channelSlot == null || channelSlot.isEmpty();
                            String strFinal = null;
                            // The && binds tighter than ||. A disconnected slot shows DISCONNECTED
                            // only when the retry loop is not running; otherwise it falls through
                            // to the reconnect branch.
                            if (channelSlot == null || channelSlot.isEmpty() || channelSlot.isDisconnected() && !reconnecting) {
                                strFinal = "DISCONNECTED";
                            } else {
                                // A null last-disconnect time counts as 0, which makes the elapsed
                                // time very large so the animation starts right away.
                                long lastReconnect = channelSlot.getLastDisconnect() != null ? channelSlot.getLastDisconnect().getTime() : 0L;
                                if (reconnecting || channelSlot.isReconnecting()) {
                                    Date current = new Date();
                                    long diff = current.getTime() - lastReconnect;
                                    // Within 510 ms of a disconnect the text is blanked instead of
                                    // animated.
                                    if (diff > 510) {
                                        // Dots step 0, 1, 2, 3, 0 on successive ticks. For
                                        // example, at 2 the text is "RECONNECTING . .".
                                        reconnectingDots = (reconnectingDots + 1) % 4;
                                        StringBuilder sbReconnecting = new StringBuilder("RECONNECTING");
                                        for (int i = 0; i < reconnectingDots; i++) {
                                            sbReconnecting.append(" .");
                                        }
                                        boolOverride = true;
                                        strFinal = sbReconnecting.toString();
                                    } else {
                                        strFinal = "";
                                    }
                                } else if ((double) (System.currentTimeMillis() - amplitudeMeter.lastReceived) > 500 * 1.5) {
                                    updateVolumeMeter(SET_SILENT);
                                    // After any audio has been heard the row reads IDLE. Before
                                    // that it reads CONNECTED.
                                    strFinal = hasHeardTransmission ? "IDLE" : "CONNECTED";
                                    senderName = null;
                                } else {
                                    if (senderName != null) {
                                        strFinal = senderName.toUpperCase() + ":";
                                    } else {
                                        strFinal = "RECEIVING";
                                    }
                                    boolOverride = true;
                                }
                            }

                            if (strFinal != null) {
                                updateStatus(strFinal, currentChannelSlot == null ? ChannelSlot.ConnectionState.CONNECTION_STATE_UNKNOWN : currentChannelSlot.getConnectionState(), boolOverride);
                            }
                        }
                    }, 100L, 500);
                });
            }
        }
    }

    /**
     * Requires a non-empty slot that does not report itself disconnected. A reconnecting slot
     * therefore still counts as connected here.
     */
    public final boolean isConnected() {
        return this.currentChannelSlot != null &&
                !this.currentChannelSlot.isEmpty() &&
                !this.currentChannelSlot.isDisconnected();
    }

    /**
     * The field always ends up equal to the argument. A true value persists until an explicit
     * false from authenticated, disconnected or the empty-slot path.
     */
    public final void setHasHeardTransmission(boolean hasHeardTransmission) {
        if (!this.hasHeardTransmission || !hasHeardTransmission) {
            this.hasHeardTransmission = hasHeardTransmission;
        }
    }

    public final void updateVolumeMeter(float dB) {
        // While the row is not connected, any input is replaced by SET_SILENT, so the meter drops
        // to zero.
        dB = isConnected() ? dB : SET_SILENT;
        float b = dB + 35;
        // Maps -35..0 dB linearly onto levels 0..11 and clamps the result. For example, -17.5 dB
        // gives 17.5 / 35 × 11 = 5.5, which truncates to 5; +10 dB clamps to 11.
        int level = (int) Math.min(11, Math.max(0, b / 35F * 11));

        // Only posts to the UI thread when the level actually changes, because this runs on every
        // PCM buffer.
        if (this.volumeMeter.getProgress() != level) {
            mainActivity.runOnUiThread(() -> {
                volumeMeter.setProgress(level);
            });
        }
    }

    /**
     * Picks icon and tint from the enabled and silenced state. Disabled shows the mute icon in
     * blue, and enabled and audible shows volume-up in blue. Silenced shows volume-off in yellow
     * when tones or alert unmuting can still sound, otherwise in red.
     */
    public final void updateSilenceButtonUI(boolean enable) {
        int color = R.color.battalionBlue;
        int icon = R.drawable.ic_volume_up;

        if (enable) {
            if (isSilenced) {
                if (hasTonesEnabled) {
                    color = R.color.warningYellow;
                } else if (this.currentChannelSlot != null && this.currentChannelSlot.getCommsChannel() != null && this.currentChannelSlot.getCommsChannel().alertUnmutingEnabled) {
                    color = R.color.warningYellow;
                } else {
                    color = R.color.errorRed;
                }
                icon = R.drawable.ic_volume_off;
            }
        } else {
            icon = R.drawable.ic_volume_mute;
        }

        // Capture final copies for the lambda.
        final int finalColor = color;
        final int finalIcon = icon;

        mainActivity.runOnUiThread(() -> {
            this.silenceButton.setImageTintList(ColorStateList.valueOf(mainActivity.getResources().getColor(finalColor, mainActivity.getTheme())));
            this.silenceButton.setImageResource(finalIcon);
        });
    }

    /**
     * Shows a status with a one-second hold. A shown status blocks later non-override updates for
     * 1000 ms, and the latest blocked one is applied when the hold ends. Override updates always
     * replace the text and restart the hold. Nothing is shown while transmitting.
     */
    public final void updateStatus(final String status, final ChannelSlot.ConnectionState connectionState, boolean override) {
        // A null slot blocks every update. An empty slot accepts only the empty string, so a blank
        // row stays blank.
        if (this.currentChannelSlot == null || this.currentChannelSlot.isEmpty() && !status.isEmpty()) {
            return;
        }
        if ((!this.statusBlocked || override) && !this.isTransmitting) {
            // A new hold cancels the previous one, so only the latest hold's end applies queued
            // status.
            if (this.statusBlockedTimer != null) {
                this.statusBlockedTimer.cancel();
            }
            this.statusBlocked = true;
            this.statusBlockedTimer = new Timer();
            this.statusBlockedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    statusBlocked = false;
                    statusBlockedTimer = null;
                    // When the hold ends, the queued status is applied and the queue is reset to
                    // an empty string and the slot's current state. With nothing queued, the empty
                    // string clears the status text.
                    updateStatusText(currentChannelSlot.isEmpty() ? "" : lastStatus);
                    updateStatusForConnectionState(lastState);
                    lastStatus = "";
                    lastState = currentChannelSlot.getConnectionState();
                }
            }, 1000);
            updateStatusText(status);
            updateStatusForConnectionState(connectionState);
        } else {
            // Only the newest blocked update is kept, so earlier ones inside the same hold are
            // dropped.
            this.lastStatus = status;
            this.lastState = connectionState;
        }
    }

    public final void updateStatusText(String status) {
        // Compared ignoring case because the view holds upper-cased text. Posting is skipped while
        // transmitting.
        if (!this.channelStatus.getText().toString().equalsIgnoreCase(status) && !this.isTransmitting) {
            mainActivity.runOnUiThread(() -> {
                this.channelStatus.setText(status.toUpperCase());
            });
        }
    }

    /**
     * Colours the status by connection state. Good is green, poor is yellow, and reconnecting is
     * bold red. Disconnected is bold red only while powered on. Anything else is silver.
     */
    public final void updateStatusForConnectionState(final ChannelSlot.ConnectionState connectionState) {
        if (manager == null) {
            return;
        }

        Typeface typeface = Typeface.DEFAULT;
        int color = R.color.stFlorianSilver;
        int style = Typeface.NORMAL;
        if (connectionState == ChannelSlot.ConnectionState.CONNECTION_STATE_GOOD) {
            color = R.color.successGreen;
        } else if (connectionState == ChannelSlot.ConnectionState.CONNECTION_STATE_POOR) {
            color = R.color.warningYellow;
        } else if (connectionState == ChannelSlot.ConnectionState.CONNECTION_STATE_RECONNECTING) {
            typeface = Typeface.DEFAULT_BOLD;
            style = Typeface.BOLD;
            color = R.color.errorRed;
        } else if (connectionState == ChannelSlot.ConnectionState.CONNECTION_STATE_DISCONNECTED &&
                manager.isPoweredOn) {
            typeface = Typeface.DEFAULT_BOLD;
            style = Typeface.BOLD;
            color = R.color.errorRed;
        }

        // capture final copies for the lambda.
        final int finalStatusColor = manager.isPoweredOn ? color : R.color.stillerBlue;
        final int finalAgencyColor = manager.isPoweredOn ? R.color.stFlorianSilver : R.color.stillerBlue;
        final Typeface finalTypeface = typeface;
        final int finalStyle = style;
        mainActivity.runOnUiThread(() -> {
            this.channelStatus.setTextColor(mainActivity.getResources().getColor(finalStatusColor, mainActivity.getTheme()));
            this.slotAgencyName.setTextColor(mainActivity.getResources().getColor(finalAgencyColor, mainActivity.getTheme()));
            this.channelStatus.setTypeface(finalTypeface, finalStyle);
        });
    }

    /**
     * Schedules one retry 10 s later, which reapplies the current channel to this slot. Further
     * retries happen only when this method is called again by the disconnected, login_rejected or
     * make_reservation_failed handlers. After six attempts without authentication, the next call
     * disconnects the slot and resets the counter.
     */
    public final void startReservationRemakeLoop() {
        if (remakeReservationTimer != null) {
            // Cancels any pending retry, so repeated failures never stack more than one scheduled
            // attempt.
            remakeReservationTimer.cancel();
        }
        if (countReservationRemakes < 6) {
            reconnecting = true;
            remakeReservationTimer = new Timer();
            try {
                remakeReservationTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Check whether we've powered off
                        if (manager == null) {
                            return;
                        }

                        // The timer is cancelled from inside its own task. The current run
                        // finishes and the timer's thread is released.
                        if (remakeReservationTimer != null) {
                            remakeReservationTimer.cancel();
                        }
                        // The limit is checked again at fire time, because the counter may have
                        // changed during the 10 s wait.
                        if (countReservationRemakes < 6 && currentChannelSlot != null) {
                            reconnecting = true;
                            manager.setSlotForChannel(channelIDX, currentChannelSlot.getCommsChannel(), true);
                            countReservationRemakes++;
                        } else {
                            reconnecting = false;
                            countReservationRemakes = 0;
                        }
                    }
                }, 10000L);
            } catch (IllegalStateException e) {
                Log.w(LOGTAG, "Tried to refresh timer on cancelled timer");
            }
        } else {
            // Limit reached: the loop stops, the slot is disconnected, DISCONNECTED is forced past
            // any hold, and the counter resets for later attempts.
            reconnecting = false;
            String name = currentChannelSlot.getCommsChannel().name;
            currentChannelSlot.disconnect();
            updateStatus("DISCONNECTED", ChannelSlot.ConnectionState.CONNECTION_STATE_DISCONNECTED, true);
            countReservationRemakes = 0;
        }
    }

    /**
     * Attaches the manager. It syncs the silence flag from the slot when the index exists,
     * subscribes to manager events, then runs configureChannel and updateUIControlsEnabled. This
     * must run before the row shows any channel.
     */
    public final void setManager(NyotaManager manager) {
        this.manager = manager;
        int channelCount = this.manager.channelSlots.size();
        if (channelCount > channelIDX) {
            this.isSilenced = manager.channelSlots.get(channelIDX).isSilenced();
        }
        // Power changes re-evaluate label colours, backgrounds and the silence button.
        this.manager.on("powerChanged", (bundle) -> {
            this.updateUIControlsEnabled();
        });

        manager.on("toneSelectionsChangedForChannel", (params) -> {
            CommsChannel channel = (CommsChannel) params;
            if (currentChannelSlot != null &&
                    !currentChannelSlot.isEmpty()) {
                // Ignores tone changes for other channels. For this row's channel, it refreshes
                // the tone flag and redraws the button colour.
                if (currentChannelSlot.getCommsChannel().equals(channel)) {
                    hasTonesEnabled = channelHasToneSelectionsEnabled(channel);
                    currentChannelSlot.setCommsChannel(channel);
                    updateSilenceButtonUI(this.silenceButton.isEnabled());
                }
            }
        });

        manager.on("make_reservation_failed", (error) -> {
            // The failure payload is a map carrying a code and the failing slot index.
            Map<?, ?> failure = (Map<?, ?>) error;
            String errorMessage = (String) failure.get("code");
            // Only this row's slot is retried. Unauthorized failures are not retried; any other
            // error starts the retry loop.
            if (Integer.valueOf(channelIDX).equals(failure.get("index"))
                    && !ActiveCommsRepo.ActiveCommsApiException.UNAUTHORIZED_ERROR.equals(errorMessage)) {
                startReservationRemakeLoop();
            }
        });

        // A manager reset rebinds the row, picking up a new or removed slot at this index.
        manager.on("reset", (bundle) -> {
            configureChannel();
        });

        configureChannel();
        updateUIControlsEnabled();
    }

    /**
     * Applies the power state to the row. Powered on uses gold text and the normal background;
     * powered off uses blue text, the forced-blue background and a DISCONNECTED status. The
     * silence button is enabled only when powered on with a non-empty slot.
     */
    public final void updateUIControlsEnabled() {
        boolean poweredOn = this.manager != null && this.manager.isPoweredOn;
        int color = poweredOn ? R.color.honorGold : R.color.stillerBlue;
        color = mainActivity.getResources().getColor(color, mainActivity.getTheme());
        int finalColor = color;
        mainActivity.runOnUiThread(() -> {
            channelName.setTextColor(finalColor);
            channelName.setEnabled(poweredOn);
            channelName.setBackground(ResourcesCompat.getDrawable(mainActivity.getApplicationContext().getResources(), poweredOn ? R.drawable.rounded_corners_left : R.drawable.rounded_corners_left_forceblue, mainActivity.getTheme()));
        });
        if (!poweredOn) {
            // Override pushes DISCONNECTED past any one-second status hold. For an empty slot,
            // updateStatus drops it.
            updateStatus("DISCONNECTED", ChannelSlot.ConnectionState.CONNECTION_STATE_UNKNOWN, true);
        }
        boolean enableSilenceButton = poweredOn && this.currentChannelSlot != null && !this.currentChannelSlot.isEmpty();
        this.updateSilenceButtonUI(enableSilenceButton);
        mainActivity.runOnUiThread(() -> {
            this.silenceButton.setEnabled(enableSilenceButton);
        });
    }
}
