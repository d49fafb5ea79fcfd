package com.brilazo.app.chat;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelvivio.nyota.MixpanelAnalyticsListener;
import com.pelvivio.nyota.overlay.MaximalOverlayFragment;
import com.pelvivio.nyota.overlay.RadioCore;

import java.time.Instant;
import java.util.HashMap;

/**
 * Click listener shared by fragments. classId 0 toggles the chat favorite; any other value acts as
 * the power button of a MaximalOverlayFragment.
 */
public final class AgencyChatFragment$$ExternalSyntheticLambda2 implements View.OnClickListener {
    public final int classId;
    public final Fragment target;

    public AgencyChatFragment$$ExternalSyntheticLambda2(Fragment target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    // Shared click listener; classId selects which fragment's handler runs
    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                AgencyChatFragment.favoriteIndicatorClick((AgencyChatFragment) this.target, view);
                return;
            default:
                MaximalOverlayFragment maximalOverlayFragment = (MaximalOverlayFragment) this.target;
                // Taps on a disabled overlay are ignored.
                if (!maximalOverlayFragment.disabled()) {
                    Instant now = Instant.now();
                    // lastPowerTapped is updated only on accepted taps, so the window counts from
                    // the last accepted tap. Example: with an accepted tap at 1000 ms, a tap at
                    // 1400 ms is dropped (400 < 500) and a tap at 1500 ms is accepted.
                    Instant instant = maximalOverlayFragment.lastPowerTapped;
                    // Ignore power taps that follow the previous one within 500 ms
                    if (instant == null || now.toEpochMilli() - instant.toEpochMilli() >= 500) {
                        maximalOverlayFragment.lastPowerTapped = now;
                        RadioCore radioCore = maximalOverlayFragment.viewModel.core;
                        radioCore.setOn(!radioCore.on);
                        // The state is read again after setOn, so the event reports the state the
                        // radio ended up in.
                        boolean on = radioCore.on;
                        MixpanelAnalyticsListener mixpanelAnalyticsListener = radioCore.analyticsListener;
                        // The analytics listener is optional; without it the toggle still happens,
                        // just unreported.
                        if (on) {
                            if (mixpanelAnalyticsListener != null) {
                                mixpanelAnalyticsListener.sendCustomEvent("Comms/ROIP/Interface/On", new HashMap(), null);
                                return;
                            }
                            return;
                        } else {
                            if (mixpanelAnalyticsListener != null) {
                                mixpanelAnalyticsListener.sendCustomEvent("Comms/ROIP/Interface/Off", new HashMap(), null);
                                return;
                            }
                            return;
                        }
                    }
                    return;
                }
                return;
        }
    }
}
