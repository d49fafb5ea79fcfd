/*
 * UI-thread task that applies the push-to-talk image and enabled state chosen by
 * setPttButtonEnabled together in one step.
 */
package com.pelvivio.nyota;

public final class SetPttButtonRunnable
implements Runnable {
    public final NyotaRadio radio;
    public final int imageResId;
    public final boolean enabled;

    public SetPttButtonRunnable(NyotaRadio nyotaRadio, int n, boolean bl) {
        this.radio = nyotaRadio;
        this.imageResId = n;
        this.enabled = bl;
    }

    @Override
    public final void run() {
        // pttButton must be non-null here; setPttButtonEnabled checks it before posting.
        this.radio.pttButton.setImageResource(this.imageResId);
        this.radio.pttButton.setEnabled(this.enabled);
    }
}
