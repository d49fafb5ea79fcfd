/*
 * UI-thread task whose behaviour is picked by the id: id 0 sets a radio fragment's power button to
 * the powered-on image, and any other id repopulates an agency chat list fragment.
 */
package com.pelvivio.nyota;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.brilazo.app.R;
import com.brilazo.app.chat.AgencyChatListFragment;

public final class PowerImageOrChatListRunnable
implements Runnable {
    public final int classId;
    public final Fragment fragment;

    public PowerImageOrChatListRunnable(Fragment fragment, int n) {
        this.classId = n;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            default: {
                AgencyChatListFragment.populateList((AgencyChatListFragment)this.fragment);
                return;
            }
            case 0: 
        }
        // Case 0 reaches here; the button is null until the radio's view has been created, so it
        // is checked.
        ImageView powerButton = ((NyotaRadio)this.fragment).powerButton;
        if (powerButton != null) {
            powerButton.setImageResource(R.drawable.ic_power_button);
        }
    }
}
