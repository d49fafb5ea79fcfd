/*
 * Runnable that does one of several jobs, picked by kind, on a target object. Kind 0 streams
 * microphone frames from a MicrophoneStreamer, and kind 1 switches a rich media chat row into its
 * downloading look. Kind 2 shows an agency notification dialog from a SettingsDialogFragment, and
 * any other kind passes a GroupChatListFragment target to a static method of that class. The
 * target must have the type its kind expects, or the cast throws ClassCastException.
 */
package com.pelvivio.nyota;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import com.pelvivio.nyota.connection.ClientChannel;
import com.pelvivio.nyota.databinding.RichMediaChatMessageRowBinding;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.AvailableRichMediaViewHolder;
import com.pelvivio.nyota.ui.settingsPages.SettingsDialogFragment;
import com.pelvivio.nyota.ui.settingsPages.SettingsDialogFragment$$ExternalSyntheticLambda32;
import com.brilazo.app.chat.GroupChatListFragment;
import com.brilazo.app.map.fragment.MapFragment$$ExternalSyntheticLambda23;

public final class MicrophoneStreamerTask implements Runnable {
    public final Object target;
    public final int kind;

    public MicrophoneStreamerTask(Object t, int i) {
        this.kind = i;
        this.target = t;
    }

    @Override
    public final void run() {
        switch(this.kind){
            case 0:
                // Stream microphone frames to the listener while transmitting
                MicrophoneStreamer microphoneStreamer = (MicrophoneStreamer)(this.target);
                // A null target throws NullPointerException here, before recording starts and
                // outside the try, so the finally block does not run.
                microphoneStreamer.getClass();
                // Any exception ends streaming and is logged. The microphone is still released and
                // the stop callback still runs.
                try {
                    // Blocks on this thread until isTransmitting is cleared, and the flag is
                    // checked again before each frame.
                    microphoneStreamer.microphone.startRecording();
                    while (microphoneStreamer.isTransmitting) {

                        // Fill a whole frame before handing it on
                        byte[] singleFrame = new byte[1920];
                        int offset = 0;
                        int bytesLeft = 1920;
                        int numBytesRead;
                        while (bytesLeft > 0) {
                            // read may return fewer bytes than asked. offset and bytesLeft always
                            // add up to 1920, so a 1000-byte read leaves offset 1000 and bytesLeft
                            // 920 for the next call.
                            numBytesRead = microphoneStreamer.microphone.read(singleFrame, offset, bytesLeft);
                            // A negative value is an AudioRecord error code, and throwing here
                            // ends streaming through the catch below.
                            if (numBytesRead < 0) {
                                throw new IllegalStateException("Microphone read failed: " + numBytesRead);
                            }

                            offset += numBytesRead;
                            bytesLeft -= numBytesRead;
                        }
                        ClientChannel listener = microphoneStreamer.listener;
                        listener.bytesRead(singleFrame);
                    }
                } catch (Exception e) {
                    Log.e("MicrophoneStreamer", "Streaming stopped", e);
                } finally {
                    if (microphoneStreamer.microphone != null) {
                        microphoneStreamer.microphone.release();
                    }

                    if (microphoneStreamer.onStopCallback != null) {
                        microphoneStreamer.onStopCallback.run();
                    }
                }
                return;
            case 1:
                RichMediaChatMessageRowBinding messageBinding = ((AvailableRichMediaViewHolder)(this.target)).binding;
                messageBinding.downloadProgress.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the download button's space, so the row's
                // layout does not shift while the progress indicator shows.
                messageBinding.downloadFile.setVisibility(View.INVISIBLE);
                return;
            case 2:
                SettingsDialogFragment settingsFragment = (SettingsDialogFragment)(this.target);
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsFragment.requireActivity());
                // The message and the neutral button are set directly on the builder's
                // AlertParams. The neutral button gets a listener built from this fragment with
                // argument 1.
                AlertController.AlertParams p = builder.P;
                p.mMessage = "Notifications for Channel Activity, Tone Detection, and ActiveBridge Events are now disabled for this agency. You will still receive alert notifications.";
                builder.setPositiveButton("Okay", new SettingsDialogFragment$$ExternalSyntheticLambda32());
                MapFragment$$ExternalSyntheticLambda23 dontShowAgainListener = new MapFragment$$ExternalSyntheticLambda23(settingsFragment, 1);
                p.mNeutralButtonText = "Okay, don't show this message again";
                p.mNeutralButtonListener = dontShowAgainListener;
                builder.show();
                return;
            default:
                GroupChatListFragment.$r8$lambda$7R7Jvw5IvmdxGDSy9WxviDXs3ZE((GroupChatListFragment)(this.target));
        }
    }
}
