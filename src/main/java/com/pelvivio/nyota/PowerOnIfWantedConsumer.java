/*
 * Powers the radio's manager on and refreshes the UI when shouldBeOn records an earlier wish for
 * power.
 */
package com.pelvivio.nyota;

import java.util.function.Consumer;

public final class PowerOnIfWantedConsumer
implements Consumer {
    public final NyotaRadio radio;

    public PowerOnIfWantedConsumer(NyotaRadio nyotaRadio) {
        this.radio = nyotaRadio;
    }

    @Override
    public final void accept(Object object) {
        NyotaRadio nyotaRadio = this.radio;
        if (nyotaRadio.shouldBeOn) {
            // Needs a non-null manager whenever shouldBeOn is true at this point.
            nyotaRadio.manager.powerOn();
            nyotaRadio.refreshUI();
        }
    }
}
