/*
 * Ignores its argument and emits an authentication event with false through the shared active
 * comms module instance.
 */
package com.pelvivio.nyota;

import java.util.function.Consumer;

public final class AuthenticationOffConsumer
implements Consumer {
    @Override
    public final void accept(Object object) {
        ActiveCommsModule.getInstance().emitAuthenticationEvent(false);
    }
}
