/*
 * Consumer whose behaviour is picked by the id, with the argument ignored. Id 0 refreshes a
 * radio's push-to-talk button and stops its connection timer when neither channel is connected; id
 * 1 marks the incident hub as no longer connected in real time and notifies its status listener;
 * any other id reconfigures a channel row.
 */
package com.pelvivio.nyota;

import com.pelvivio.nyota.ui.NyotaUIChannel;
import com.pelvivio.nyota.ui.incidentHub.IncidentHubViewModel;

import java.util.function.Consumer;

public final class RadioStateConsumer
implements Consumer {
    public final int classId;
    public final Object target;

    public RadioStateConsumer(Object object, int n) {
        this.classId = n;
        this.target = object;
    }

    @Override
    public final void accept(Object object) {
        switch (this.classId) {
            default: {
                ((NyotaUIChannel)this.target).configureChannel();
                return;
            }
            case 1: {
                ((ActiveCommsXMPPClient)this.target).xmppListener.getClass();
                IncidentHubCore incidentHubCore = ActiveCommsModule.instance.incidentHubCore;
                if (incidentHubCore != null) {
                    // The flag is cleared before the listener is called, so the listener sees the
                    // hub already disconnected.
                    incidentHubCore.realtimeConnected = false;
                    IncidentHubViewModel statusListener = incidentHubCore.statusListener;
                    if (statusListener != null) {
                        statusListener.onRealtimeReconnecting();
                    }
                }
                return;
            }
            case 0: 
        }
        NyotaRadio radio = (NyotaRadio)this.target;
        radio.refreshPTT();
        // The timer is kept while either row is still connected.
        if (!radio.topChannel.isConnected() && !radio.bottomChannel.isConnected()) {
            if (radio.channelConnectedTimer != null) {
                radio.channelConnectedTimer.cancel();
                radio.channelConnectedTimer = null;
            }
        }
    }
}
