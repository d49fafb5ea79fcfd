/*
 * Consumer that ignores its argument and recomputes the radio fragment's communication-center text
 * and background.
 */
package com.pelvivio.nyota;

import java.util.function.Consumer;

public final class RefreshCommunicationCenterConsumer
implements Consumer {
    public final NyotaRadio radio;

    public RefreshCommunicationCenterConsumer(NyotaRadio nyotaRadio) {
        this.radio = nyotaRadio;
    }

    @Override
    public final void accept(Object object) {
        this.radio.refreshCommunicationCenter();
    }
}
