package com.brilazo.app.settings.fragment;

import androidx.customview.widget.ViewDragHelper;

import com.pelvivio.nyota.databinding.ThumbnailRichMediaChatMessageRowBinding;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.ThumbnailRichMediaViewHolder;
import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Runs one of several deferred actions, chosen by classId. The target must be of the type that
 * classId casts to, or run() throws ClassCastException.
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
                // Hides the play icon (8 is View.GONE) and shows the download progress (0 is
                // View.VISIBLE).
                chatMessageRowBinding.playIcon.setVisibility(8);
                chatMessageRowBinding.downloadProgress.setVisibility(0);
                return;

            default:
                // Any other classId is treated as side sheet settling.
                SideSheetBehavior.StateSettlingTracker stateSettlingTracker = (SideSheetBehavior.StateSettlingTracker) this.target;
                // The posted flag is cleared first so a further settle step can be posted.
                stateSettlingTracker.isContinueSettlingRunnablePosted = false;
                SideSheetBehavior sideSheetBehavior = stateSettlingTracker.this$0;
                ViewDragHelper viewDragHelper = sideSheetBehavior.viewDragHelper;
                // When the drag helper has no more motion, the target state is only applied if the
                // behavior is still in state 2.
                if (viewDragHelper == null || !viewDragHelper.continueSettling()) {
                    if (sideSheetBehavior.state == 2) {
                        sideSheetBehavior.setStateInternal(stateSettlingTracker.targetState);
                        return;
                    }
                    return;
                }
                stateSettlingTracker.continueSettlingToState(stateSettlingTracker.targetState);
                return;
        }
    }
}
