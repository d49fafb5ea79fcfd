/*
 * Click listener that forwards a click to one of two fragment handlers chosen by classId: 0 sends
 * the chat input of an AgencyChatFragment, and any other value closes the filters of a
 * MapFragment. The target is cast when clicked, so it must match classId.
 */
package com.brilazo.app.chat;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.brilazo.app.map.fragment.MapFragment;

public final class AgencyChatFragment$$ExternalSyntheticLambda1 implements View.OnClickListener {
    public final int classId;
    public final Fragment target;

    public AgencyChatFragment$$ExternalSyntheticLambda1(Fragment target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    // Shared click listener; classId selects which fragment's handler runs
    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                AgencyChatFragment.sendChatButtonClick((AgencyChatFragment) this.target, view);
                return;
            default:
                MapFragment.onCloseFiltersClicked((MapFragment) this.target, view);
                return;
        }
    }
}
