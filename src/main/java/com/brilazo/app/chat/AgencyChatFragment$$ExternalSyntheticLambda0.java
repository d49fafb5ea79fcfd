/*
 * Runnable that forwards to one of two fragment actions chosen by classId: 0 reloads an
 * AgencyChatFragment's messages, and any other value cancels a MediaDownloaderFragmentDialog's
 * dialog. The target is cast only when run, so classId and target must agree or run throws
 * ClassCastException.
 */
package com.brilazo.app.chat;

import androidx.fragment.app.Fragment;

import com.pelvivio.nyota.ui.incidentHub.MediaDownloaderFragmentDialog;

public final class AgencyChatFragment$$ExternalSyntheticLambda0 implements Runnable {
    public final int classId;
    public final Fragment target;

    public AgencyChatFragment$$ExternalSyntheticLambda0(Fragment target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    // Shared runnable; classId selects which fragment's action runs
    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                AgencyChatFragment.publishRefresh((AgencyChatFragment) this.target);
                return;
            default:
                MediaDownloaderFragmentDialog mediaDownloaderFragmentDialog = (MediaDownloaderFragmentDialog) this.target;
                // getDialog can return null when the dialog fragment holds no dialog, so cancel is
                // called only when one exists.
                if (mediaDownloaderFragmentDialog.getDialog() != null) {
                    mediaDownloaderFragmentDialog.getDialog().cancel();
                    return;
                }
                return;
        }
    }
}
