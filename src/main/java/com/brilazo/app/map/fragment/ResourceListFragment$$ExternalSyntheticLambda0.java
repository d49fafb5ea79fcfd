/*
 * Forwards a click on a channel member row to the owning page's confirmChange, passing the row's
 * member and the switch's current checked state. f$0 must be a
 * ChannelMemberListAdapter.ViewHolder. $r8$classId is stored, but the switch has only a default
 * branch, so every value takes that path. Nothing happens when the owner's mSwitchClickListener is
 * null.
 */
package com.brilazo.app.map.fragment;

import android.view.View;

import com.pelvivio.nyota.ui.settingsPages.ChannelMemberListAdapter;
import com.pelvivio.nyota.ui.settingsPages.SpeakingPermissionsMemberPage;

public final /* synthetic */ class ResourceListFragment$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    public /* synthetic */ ResourceListFragment$$ExternalSyntheticLambda0(Object obj, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            default:
                ChannelMemberListAdapter.ViewHolder holder = (ChannelMemberListAdapter.ViewHolder) this.f$0;
                SpeakingPermissionsMemberPage mSwitchClickListener = holder.owner.mSwitchClickListener;
                if (mSwitchClickListener != null) {
                    mSwitchClickListener.confirmChange(holder.member, holder.memberSwitch.isChecked());
                    return;
                }
                return;
        }
    }
}
