/*
 * Flips the pin flag on a channel, saves it through the radio core's repository and reports a pin
 * or unpin analytics event. It reaches the core through the chain holder, adapter, dialog
 * fragment, view model and core.
 */
package com.pelvivio.nyota.ui;

import android.view.View;

import com.pelvivio.nyota.MixpanelAnalyticsListener;
import com.pelvivio.nyota.api.ActiveCommsRepo;
import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.dataObjects.CommsChannel;
import com.pelvivio.nyota.overlay.RadioCore;
import com.pelvivio.nyota.overlay.RadioOverlayViewModel;
import com.pelvivio.nyota.ui.settingsPages.ChannelSelectDialogFragment;

import java.util.HashMap;
import java.util.Optional;

/**
 * kind 0 toggles a channel's pin from a ChannelSelectListAdapter row, where owner is the
 * ViewHolder and payload a CommsChannel. Other kinds do nothing.
 */
public final class ChannelSelectClickListener implements View.OnClickListener {
    /**
     * Selects the behaviour in onClick; only 0 is handled.
     */
    private final int kind;
    private final Object owner;
    private final Object payload;

    public ChannelSelectClickListener(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onClick(View view) {
        switch(this.kind){
            case 0:{
                // owner must be a ChannelSelectListAdapter.ViewHolder here, or the cast throws.
                ChannelSelectDialogFragment listener = ((ChannelSelectListAdapter.ViewHolder) this.owner).adapter().listener;
                // With no dialog attached to the adapter, nothing changes, not even the pin flag.
                if (listener == null) return;
                RadioOverlayViewModel viewModel = listener.viewModel;
                CommsChannel channel = (CommsChannel) payload;
                // The shared CommsChannel is flipped in place before saving, so the event name
                // reflects the new state: false becomes true and "ChannelPinned" is sent.
                channel.isPinned = !channel.isPinned;
                RadioCore core = viewModel.core;
                core.repo.updatePinnedState(channel);
                MixpanelAnalyticsListener analyticsListener = core.analyticsListener;
                if (analyticsListener != null) {
                    ActiveCommsRepo activeCommsRepo = analyticsListener.activeCommsRepo;
                    Optional<CommsAgency> agency = activeCommsRepo.getAgencyByChannelId(channel.id);
                    // The event is sent only when the channel id maps to an agency, which the
                    // event carries.
                    if (agency.isPresent()) {
                        HashMap<String, String> properties = new HashMap<>();
                        properties.put("Channel Name", channel.name);
                        analyticsListener.sendCustomEvent(channel.isPinned
                                ? "Comms/ROIP/Interface/ChannelPinned"
                                : "Comms/ROIP/Interface/ChannelUnpinned", properties, agency.get());
                    }
                }
                return;
            }
        }
    }
}
