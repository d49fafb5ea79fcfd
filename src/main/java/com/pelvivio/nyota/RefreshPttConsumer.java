/*
 * Consumer that ignores its argument and re-evaluates whether the radio fragment's push-to-talk
 * button is enabled.
 */
package com.pelvivio.nyota;

import java.util.function.Consumer;

public final class RefreshPttConsumer
implements Consumer {
    public final NyotaRadio radio;

    public RefreshPttConsumer(NyotaRadio nyotaRadio) {
        this.radio = nyotaRadio;
    }

    @Override
    public final void accept(Object object) {
        this.radio.refreshPTT();
    }
}
