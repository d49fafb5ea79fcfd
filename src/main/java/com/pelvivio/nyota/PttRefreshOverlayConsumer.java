/*
 * Consumer that ignores its argument and refreshes push-to-talk state: id 0 calls refreshPTT on a
 * radio fragment, and any other id refreshes the push-to-talk buttons of a maximal overlay
 * fragment.
 */
package com.pelvivio.nyota;

import androidx.fragment.app.Fragment;

import com.pelvivio.nyota.overlay.MaximalOverlayFragment;

import java.util.function.Consumer;

public final class PttRefreshOverlayConsumer
implements Consumer {
    public final int classId;
    public final Fragment fragment;

    public PttRefreshOverlayConsumer(Fragment fragment, int n) {
        this.classId = n;
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object object) {
        switch (this.classId) {
            default: {
                ((MaximalOverlayFragment)this.fragment).refreshPttButtons();
                return;
            }
            // Case 0 leaves the switch and reaches the radio refresh below.
            case 0: 
        }
        ((NyotaRadio)this.fragment).refreshPTT();
    }
}
