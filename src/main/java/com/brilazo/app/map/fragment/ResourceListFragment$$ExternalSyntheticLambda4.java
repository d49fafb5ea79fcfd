/*
 * Routes a click to one of two actions chosen by $r8$classId. Value 1 treats f$0 as a
 * FailedRichMediaViewHolder and asks its IncidentHubFragment to resend the holder's item. Any
 * other value treats f$0 as a ChannelSelectDialogFragment and calls handleNavigationOnClose. The
 * creator must pair each id with an object of the matching type, or the cast throws
 * ClassCastException.
 */
package com.brilazo.app.map.fragment;

import android.view.View;

import com.pelvivio.nyota.ui.incidentHub.IncidentHubFragment;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.FailedRichMediaViewHolder;
import com.pelvivio.nyota.ui.settingsPages.ChannelSelectDialogFragment;

public final /* synthetic */ class ResourceListFragment$$ExternalSyntheticLambda4 implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    public /* synthetic */ ResourceListFragment$$ExternalSyntheticLambda4(Object obj, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 1:
                FailedRichMediaViewHolder holder = (FailedRichMediaViewHolder) this.f$0;
                IncidentHubFragment mClickListener = holder.mClickListener;
                // A holder with no click listener attached ignores the resend click.
                if (mClickListener != null) {
                    mClickListener.onResendClicked(holder.mItem);
                    return;
                }
                return;
            default:
                ((ChannelSelectDialogFragment) this.f$0).handleNavigationOnClose();
                return;
        }
    }
}
