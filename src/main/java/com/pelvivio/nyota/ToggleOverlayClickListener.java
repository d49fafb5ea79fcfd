/*
 * Click handler whose behaviour is picked by the id. Id 0 flips the overlay-open flag on a radio's
 * manager, marks the toggle button selected to match, animates the fragment's height between 60
 * and 200 dp over 250 ms, then notifies the module's toggle listener and analytics. Any other id
 * closes an agency notifications page and navigates to that agency's tone-detection notifications.
 */
package com.pelvivio.nyota;

import android.view.View;

import com.pelvivio.nyota.dataObjects.CommsAgency;
import com.pelvivio.nyota.ui.SlideAnimation;
import com.pelvivio.nyota.ui.settingsPages.AgencyNotificationsSettingsPage;
import com.pelvivio.nyota.ui.settingsPages.PageId;
import com.brilazo.app.shared.Active911ActivityOverlayToggle;

public final class ToggleOverlayClickListener
implements View.OnClickListener {
    public final int classId;
    public final Object target;

    public ToggleOverlayClickListener(Object object, int n) {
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
                    PageId pageId = PageId.ToneDetectionNotifications;
                    agencyNotificationsSettingsPage.navigator.navigateToAgency(pageId, commsAgency);
                }
                return;
            }
            case 0: 
        }
        NyotaRadio radio = (NyotaRadio)this.target;
        NyotaManager manager = radio.manager;
        boolean overlayWasOpen = manager != null ? manager.overlayOpen : false;
        // Auth is only required to open the overlay; closing an open overlay skips the check.
        if (radio.onInteraction(!overlayWasOpen) && radio.getView() != null) {
            NyotaManager nyotaManager = radio.manager;
            // onInteraction returns true when no check was needed, so the manager can still be
            // null here.
            if (nyotaManager == null) return;
            boolean overlayOpen = nyotaManager.overlayOpen;
            boolean open = !overlayOpen;
            nyotaManager.overlayOpen = open;
            radio.toggleOverlayButton.setSelected(open);
            // Example: closed before the click gives 60 to 200 dp, which at density 2.0 is 120 to
            // 400 px.
            int startHeight = overlayOpen ? 200 : 60;
            int endHeight = overlayOpen ? 60 : 200;
            SlideAnimation animation = new SlideAnimation();
            animation.view = radio.getView();
            animation.startingHeight = radio.dpToPx(startHeight);
            animation.targetHeight = radio.dpToPx(endHeight);
            animation.setDuration(250L);
            radio.getView().startAnimation(animation);
            Active911ActivityOverlayToggle toggleListener = ActiveCommsModule.getInstance().toggleListener;
            if (toggleListener != null) {
                toggleListener.run();
            }
            ActiveCommsModule.getInstance().analyticsListener.sendOverlayExpansionEvent(open);
        }
    }
}
