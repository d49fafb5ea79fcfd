/*
 * Runnable whose behaviour is picked by the id. Id 0 tints a radio's communication-center
 * background dark when powered on and lighter otherwise, id 1 counts a reservation remake on a
 * client channel and reconnects it, and any other id hides a thumbnail's download progress and
 * shows its play icon only for videos.
 */
package com.pelvivio.nyota;

import android.graphics.PorterDuff;

import androidx.core.content.ContextCompat;

import com.pelvivio.nyota.connection.ClientChannel;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.ThumbnailRichMediaViewHolder;
import com.brilazo.app.R;

public final class RadioUiTaskRunnable
implements Runnable {
    public final int classId;
    public final Object target;

    public RadioUiTaskRunnable(Object object, int n) {
        this.classId = n;
        this.target = object;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            default: {
                ThumbnailRichMediaViewHolder thumbnailRichMediaViewHolder = (ThumbnailRichMediaViewHolder)this.target;
                // 8 is View.GONE and 0 is View.VISIBLE.
                thumbnailRichMediaViewHolder.binding.downloadProgress.setVisibility(8);
                thumbnailRichMediaViewHolder.binding.playIcon.setVisibility(thumbnailRichMediaViewHolder.isVideo ? 0 : 8);
                return;
            }
            case 1: {
                ClientChannel clientChannel = (ClientChannel)this.target;
                // The counter is raised before the comparison: the first remake counts as
                // AUTOMATIC, the second and later ones as UNEXPECTED.
                clientChannel.connectionAttemptSource = ++clientChannel.countReservationRemakes == 1 ? ClientChannel.ConnectionAttemptSource.AUTOMATIC : ClientChannel.ConnectionAttemptSource.UNEXPECTED;
                clientChannel.connect(false);
                return;
            }
            case 0: 
        }
        NyotaRadio radio = (NyotaRadio)this.target;
        NyotaManager manager = radio.manager;
        // Same colour choice as in refreshCommunicationCenter, so both paths tint the background
        // alike.
        int n = manager != null && manager.isPoweredOn ? R.color.battalionBlueDark : R.color.battalionBlue;
        if (radio.getContext() != null) {
            radio.communicationCenterBackground.setColorFilter(ContextCompat.getColor(radio.requireContext(), n), PorterDuff.Mode.MULTIPLY);
        }
    }
}
