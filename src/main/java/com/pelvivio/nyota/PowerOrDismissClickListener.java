/*
 * Click handler whose behaviour is picked by the id. Id 0 toggles a radio fragment's power: with
 * no manager it only flips the shouldBeOn wish and the power image, with a powered-on manager it
 * powers off, cancels the connection timer and logs an analytics event, and otherwise it powers on
 * after an authentication check. Id 1 dismisses a maximal overlay unless it is disabled, and any
 * other id closes an agency notifications page and navigates to that agency's channel-activity
 * notifications.
 */
package com.pelvivio.nyota;

import android.view.View;

import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.overlay.MaximalOverlayFragment;
import com.pelvivio.nyota.ui.settingsPages.AgencyNotificationsSettingsPage;
import com.pelvivio.nyota.ui.settingsPages.PageId;
import com.brilazo.app.R;

import java.util.HashMap;
import java.util.Timer;

public final class PowerOrDismissClickListener
implements View.OnClickListener {
    public final int classId;
    public final Object target;

    public PowerOrDismissClickListener(Object object, int n) {
        this.classId = n;
        this.target = object;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            default: {
                AgencyNotificationsSettingsPage agencyNotificationsSettingsPage = (AgencyNotificationsSettingsPage)this.target;
                // The agency id is read before onDismiss so the agency can be looked up again
                // afterwards.
                String string2 = agencyNotificationsSettingsPage.agency.id;
                agencyNotificationsSettingsPage.onDismiss();
                CommsAgency commsAgency = agencyNotificationsSettingsPage.model.getAgencyById(string2);
                if (commsAgency != null) {
                    PageId pageId = PageId.ChannelActivityNotifications;
                    agencyNotificationsSettingsPage.navigator.navigateToAgency(pageId, commsAgency);
                }
                return;
            }
            case 1: {
                MaximalOverlayFragment fragment = (MaximalOverlayFragment)this.target;
                if (!fragment.disabled()) {
                    fragment.dismissOverlay();
                }
                return;
            }
            case 0: 
        }
        NyotaRadio radio = (NyotaRadio)this.target;
        NyotaManager manager = radio.manager;
        if (manager == null) {
            // With no manager the press only records or clears the wish; PowerOnIfWantedConsumer
            // acts on shouldBeOn when it next runs.
            if (radio.shouldBeOn) {
                if (radio.getActivity() != null) {
                    radio.requireActivity().runOnUiThread(() -> {
                        if (radio.powerButton != null) {
                            radio.powerButton.setImageResource(R.drawable.ic_power_button_off);
                            radio.updateCommunicationCenterMessage();
                        }
                    });
                }
                radio.shouldBeOn = false;
            } else {
                if (radio.getActivity() != null) {
                    radio.requireActivity().runOnUiThread(new PowerImageOrChatListRunnable(radio, 0));
                }
                radio.shouldBeOn = true;
            }
        } else if (manager.isPoweredOn) {
            manager.powerOff();
            // Cancelling the timer drops a pending persisted-connection report for the session
            // that just ended.
            Timer channelConnectedTimer = radio.channelConnectedTimer;
            if (channelConnectedTimer != null) {
                channelConnectedTimer.cancel();
                radio.channelConnectedTimer = null;
            }
            ActiveCommsModule.getInstance().analyticsListener.sendCustomROIPEvent("Comms/ROIP/Interface/Off", new HashMap<>(), null);
        } else if (!radio.onInteraction(true)) {
            radio.shouldBeOn = true;
        } else {
            if (radio.getActivity() != null) {
                // The on image is posted to the UI thread before powerOn is called.
                radio.requireActivity().runOnUiThread(new PowerImageOrChatListRunnable(radio, 0));
            }
            radio.manager.powerOn();
            ActiveCommsModule.getInstance().analyticsListener.sendCustomROIPEvent("Comms/ROIP/Interface/On", new HashMap<>(), null);
        }
    }
}
