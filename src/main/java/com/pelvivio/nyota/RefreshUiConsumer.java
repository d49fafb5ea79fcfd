/*
 * Consumer that ignores its argument and runs the radio fragment's full refreshUI pass.
 */
package com.pelvivio.nyota;

import java.util.function.Consumer;

public final class RefreshUiConsumer
implements Consumer {
    public final NyotaRadio radio;

    public RefreshUiConsumer(NyotaRadio nyotaRadio) {
        this.radio = nyotaRadio;
    }

    @Override
    public final void accept(Object object) {
        this.radio.refreshUI();
    }
}
