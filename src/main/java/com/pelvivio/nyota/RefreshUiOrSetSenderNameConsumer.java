/*
 * Consumer whose behaviour is picked by the id: id 0 ignores its argument and refreshes a radio
 * fragment's UI, and any other id takes a CommsMember and copies its name onto a chat message as
 * the sender name.
 */
package com.pelvivio.nyota;

import com.pelvivio.nyota.dataObjects.AvailableChatMessage;
import com.pelvivio.nyota.dataObjects.CommsMember;

import java.util.function.Consumer;

public final class RefreshUiOrSetSenderNameConsumer
implements Consumer {
    public final int classId;
    public final Object target;

    public RefreshUiOrSetSenderNameConsumer(Object object, int n) {
        this.classId = n;
        this.target = object;
    }

    @Override
    public final void accept(Object object) {
        switch (this.classId) {
            default: {
                // For this id the argument must be a CommsMember, or the cast throws.
                String name = ((CommsMember)object).name;
                ((AvailableChatMessage)this.target).senderName = name;
                return;
            }
            case 0: 
        }
        ((NyotaRadio)this.target).refreshUI();
    }
}
