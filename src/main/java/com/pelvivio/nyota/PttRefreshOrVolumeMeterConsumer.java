/*
 * Consumer whose behaviour is picked by the id, ignoring its argument: id 0 re-evaluates a radio
 * fragment's push-to-talk button, and any other id sets a channel row's volume meter to its silent
 * level.
 */
package com.pelvivio.nyota;

import com.pelvivio.nyota.ui.NyotaUIChannel;

import java.util.function.Consumer;

public final class PttRefreshOrVolumeMeterConsumer
implements Consumer {
    public final int classId;
    public final Object target;

    public PttRefreshOrVolumeMeterConsumer(Object object, int n) {
        this.classId = n;
        this.target = object;
    }

    @Override
    public final void accept(Object object) {
        switch (this.classId) {
            default: {
                NyotaUIChannel channel = (NyotaUIChannel)this.target;
                channel.updateVolumeMeter(channel.SET_SILENT);
                return;
            }
            case 0: 
        }
        ((NyotaRadio)this.target).refreshPTT();
    }
}
