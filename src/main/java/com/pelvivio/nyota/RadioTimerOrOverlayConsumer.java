/*
 * Consumer whose id 0 handles a channel connecting on a radio fragment. It refreshes the UI,
 * cancels the reservation-remake timer of the channel row named by the event's index, and, if no
 * timer is pending, starts a one-shot timer that reports a persisted connection after 60 seconds.
 * Failures anywhere in that path are caught and logged, so the UI refresh has always already run.
 */
package com.pelvivio.nyota;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.overlay.MinimalOverlayFragment;
import com.pelvivio.nyota.overlay.RadioOverlayViewModel;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

public final class RadioTimerOrOverlayConsumer
implements Consumer {
    public final int classId;
    public final Fragment fragment;

    public RadioTimerOrOverlayConsumer(Fragment fragment, int n) {
        this.classId = n;
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object object) {
        switch (this.classId) {
            default: {
                Boolean bl = (Boolean)object;
                RadioOverlayViewModel viewModel = ((MinimalOverlayFragment)this.fragment).viewModel;
                bl.booleanValue();
                viewModel.getClass();
                return;
            }
            case 0: 
        }
        final NyotaRadio radio = (NyotaRadio)this.fragment;
        radio.refreshUI();
        try {
            // The event is a map whose index entry picks the row: 0 is the top channel and any
            // other value the bottom; a missing key or wrong type throws and is logged below.
            Timer remakeReservationTimer = (((Integer)((Map)object).get("index")).intValue() == 0 ? radio.topChannel : radio.bottomChannel).remakeReservationTimer;
            if (remakeReservationTimer != null) {
                remakeReservationTimer.cancel();
            }
            // Only one timer is kept, so a further connection while one is pending doesn't restart
            // the 60-second countdown.
            if (radio.channelConnectedTimer == null) {
                radio.channelConnectedTimer = new Timer();
                // Report a persisted connection after a minute
                radio.channelConnectedTimer.schedule(new TimerTask(){
                    @Override
                    public final void run() {
                        try {
                            // The top row's comms channel is reported first, falling back to the
                            // bottom row's when the top has none.
                            CommsChannel commsChannel = radio.topChannel.currentChannelSlot.getCommsChannel();
                            if (commsChannel == null) {
                                commsChannel = radio.bottomChannel.currentChannelSlot.getCommsChannel();
                            }
                            if (commsChannel != null) {
                                ActiveCommsModule.getInstance().analyticsListener.sendPersistedConnectionEvent(commsChannel);
                            }
                        }
                        catch (Exception exception) {
                            // Runs on the timer's own thread, so failures are logged there rather
                            // than passed on.
                            Log.e(radio.LOGTAG, "Exception while sending daily active use event: " + exception.getMessage());
                        }
                    }
                }, 60000L);
            }
        }
        catch (Exception exception) {
            String string2 = exception.getMessage();
            String string3 = radio.LOGTAG;
            // A fixed text is logged when the exception carries no message.
            if (string2 != null) {
                Log.e(string3, exception.getMessage());
            } else {
                Log.e(string3, "Exception thrown did not contain message");
            }
        }
    }
}
