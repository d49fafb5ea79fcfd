/*
 * Handles a click on a failed rich-media chat item by deleting it, but only when it is a local
 * message. The listener keeps a holder object and an id. On click it reads the holder's
 * IncidentHubFragment and current item. Only when that fragment is set and the item is a
 * LocalChatMessage does it ask the fragment's view model to delete the message, passing false as
 * the second argument.
 */
package com.brilazo.app.map.fragment;

import android.view.View;

import com.pelvivio.nyota.dataObjects.ChatMessage;
import com.pelvivio.nyota.dataObjects.LocalChatMessage;
import com.pelvivio.nyota.ui.incidentHub.IncidentHubFragment;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.FailedRichMediaViewHolder;

public final /* synthetic */ class FailedMediaDeleteClickListener implements View.OnClickListener {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object holder;

    public /* synthetic */ FailedMediaDeleteClickListener(Object obj, int i) {
        this.classId = i;
        this.holder = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // There is only a default branch, so every classId value runs it; holder must be a
        // FailedRichMediaViewHolder or the cast throws.
        switch (this.classId) {
            default:
                FailedRichMediaViewHolder holder = (FailedRichMediaViewHolder) this.holder;
                IncidentHubFragment mClickListener = holder.mClickListener;
                if (mClickListener != null) {
                    // This call throws NullPointerException when mItem is null, so a null item
                    // stops the click before the instanceof check is reached.
                    holder.mItem.getClass();
                    ChatMessage item = holder.mItem;
                    if (item instanceof LocalChatMessage) {
                        mClickListener.viewModel.deleteLocalMessage(item, false);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
