package com.brilazo.app.map.fragment;

import android.view.View;

import com.pelvivio.nyota.dataObjects.ChatMessage;
import com.pelvivio.nyota.dataObjects.LocalChatMessage;
import com.pelvivio.nyota.ui.incidentHub.IncidentHubFragment;
import com.pelvivio.nyota.ui.incidentHub.viewHolders.FailedRichMediaViewHolder;

public final /* synthetic */ class ResourceListFragment$$ExternalSyntheticLambda3 implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    public /* synthetic */ ResourceListFragment$$ExternalSyntheticLambda3(Object obj, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // There is only a default branch, so every $r8$classId value runs it; f$0 must be a
        // FailedRichMediaViewHolder or the cast throws.
        switch (this.$r8$classId) {
            default:
                FailedRichMediaViewHolder holder = (FailedRichMediaViewHolder) this.f$0;
                IncidentHubFragment mClickListener = holder.mClickListener;
                if (mClickListener != null) {
                    // Throws NullPointerException when the holder has no item, before any delete
                    // is attempted.
                    holder.mItem.getClass();
                    ChatMessage item = holder.mItem;
                    // Only local messages are deleted, with false as the second argument; other
                    // message types are ignored.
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
