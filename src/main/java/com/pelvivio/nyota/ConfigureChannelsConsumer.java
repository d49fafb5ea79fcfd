/*
 * Reconfigures both channel rows of a radio fragment, stops its connected-channel timer once
 * neither channel is connected, then refreshes the radio UI.
 */
package com.pelvivio.nyota;

import java.util.function.Consumer;

public final class ConfigureChannelsConsumer
implements Consumer {
    public final NyotaRadio radio;

    public ConfigureChannelsConsumer(NyotaRadio nyotaRadio) {
        this.radio = nyotaRadio;
    }

    @Override
    public final void accept(Object object) {
        NyotaRadio nyotaRadio = this.radio;
        // Each step has its own try, so a failure in the top channel still lets the bottom channel
        // configure and the UI refresh run.
        try {
            nyotaRadio.topChannel.configureChannel();
        }
        catch (Exception exception) {}
        try {
            nyotaRadio.bottomChannel.configureChannel();
        }
        catch (Exception exception) {}
        try {
            if (!nyotaRadio.topChannel.isConnected() && !nyotaRadio.bottomChannel.isConnected() && nyotaRadio.channelConnectedTimer != null) {
                nyotaRadio.channelConnectedTimer.cancel();
                nyotaRadio.channelConnectedTimer = null;
            }
        }
        catch (Exception exception) {}
        nyotaRadio.refreshUI();
    }
}
