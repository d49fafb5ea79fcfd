package com.brilazo.app.settings.fragment;

import android.view.View;

import com.pelvivio.nyota.databinding.ThumbnailRichMediaChatMessageRowBinding;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.ThumbnailRichMediaViewHolder;

/**
 * Runs one of several deferred actions, chosen by classId. The target must be of the type that
 * classId casts to, or run() throws ClassCastException. The material side sheet's settling step,
 * which shared this class in the minified build, belongs to the library and is not run here.
 */
public final class DispatchRunnable implements Runnable {
    public final int classId;
    public final Object target;

    public DispatchRunnable(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                ((MarkerSizeSettingFragment) this.target).drawExampleMarkers();
                return;

            case 1:
                ThumbnailRichMediaChatMessageRowBinding chatMessageRowBinding = ((ThumbnailRichMediaViewHolder) this.target).binding;
                // Hides the play icon and shows the download progress.
                chatMessageRowBinding.playIcon.setVisibility(View.GONE);
                chatMessageRowBinding.downloadProgress.setVisibility(View.VISIBLE);
                return;

        }
    }
}
