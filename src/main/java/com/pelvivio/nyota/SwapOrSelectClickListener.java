/*
 * Click handler whose behaviour is picked by the id. Id 0 swaps a radio's channel slots after an
 * authentication check and reports the channel now on top, or the bottom one when the top slot is
 * empty. Id 1 opens the channel-select dialog for a channel row when the manager's auth token
 * checks out and otherwise emits needAuthentication; id 2 asks a speaking-permissions page to
 * confirm a member switch change; any other id passes the click to a settings user receiver.
 */
package com.pelvivio.nyota;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvivio.nyota.ui.NyotaUIChannel;
import com.pelvivio.nyota.ui.settingsPages.ChannelMemberListAdapter;
import com.pelvivio.nyota.ui.settingsPages.ChannelSelectDialogFragment;
import com.pelvivio.nyota.ui.settingsPages.SpeakingPermissionsMemberPage;
import com.brilazo.app.settings.fragment.BaseSettingsFragment;

public final class SwapOrSelectClickListener
implements View.OnClickListener {
    public final int classId;
    public final Object target;

    public SwapOrSelectClickListener(Object object, int n) {
        this.classId = n;
        this.target = object;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            default: {
                BaseSettingsFragment.UserReceiver.handleClick((BaseSettingsFragment.UserReceiver)this.target, view);
                return;
            }
            case 2: {
                ChannelMemberListAdapter.ViewHolder holder = (ChannelMemberListAdapter.ViewHolder)this.target;
                SpeakingPermissionsMemberPage listener = holder.adapter.mSwitchClickListener;
                if (listener != null) {
                    // The switch's current checked state is passed as the requested value.
                    listener.confirmChange(holder.member, holder.memberSwitch.isChecked());
                }
                return;
            }
            case 1: {
                NyotaUIChannel channel = (NyotaUIChannel)this.target;
                NyotaManager manager = channel.manager;
                if (manager != null && manager.checkAuthToken()) {
                    ChannelSelectDialogFragment dialogFragment = new ChannelSelectDialogFragment();
                    if (!dialogFragment.isVisible()) {
                        FragmentManager fragmentManager = channel.mainActivity.getSupportFragmentManager();
                        // Any earlier dialog under the same tag is removed first, so only one
                        // channel-select dialog exists.
                        Fragment fragment = fragmentManager.findFragmentByTag("ChannelSelectFragment");
                        if (fragment != null) {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.remove(fragment);
                            transaction.commit();
                        }
                        // showNow adds the dialog at once; the row is then set as its listener.
                        dialogFragment.showNow(fragmentManager, "ChannelSelectFragment");
                        dialogFragment.listener = channel;
                    }
                } else {
                    // NyotaRadio subscribes to this event and turns it into an authentication
                    // request on the module.
                    channel.emitter.emit(null, "needAuthentication");
                }
                return;
            }
            case 0: 
        }
        NyotaRadio radio = (NyotaRadio)this.target;
        if (radio.onInteraction(true) && radio.manager != null) {
            // The slots are checked after the swap, so the channel now on top is reported, else
            // the bottom one; nothing is sent when both are empty.
            radio.manager.swapSlots(true);
            if (!radio.topChannel.currentChannelSlot.isEmpty()) {
                ActiveCommsModule.getInstance().analyticsListener.sendChannelToggledEvent(radio.topChannel.currentChannelSlot.getCommsChannel());
            } else if (!radio.bottomChannel.currentChannelSlot.isEmpty()) {
                ActiveCommsModule.getInstance().analyticsListener.sendChannelToggledEvent(radio.bottomChannel.currentChannelSlot.getCommsChannel());
            }
        }
    }
}
