/*
 * Runs one lookup of a bridge's current software update attempt by mac through the core's
 * repository, relaying the outcome to the given callbacks.
 */
package com.pelvivio.nyota

import com.pelvivio.nyota.dataObjects.CurrentUpdateAttempt

class RefreshCurrentUpdateAttemptTask(
    private val core: ActiveCommsSettingsCore,
    private val mac: String,
    private val onSuccess : (update: CurrentUpdateAttempt) -> Unit,
    private val onError : (e: Exception) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A null attempt triggers neither callback, so a bridge with no attempt gets no reply.
        core.repo.fetchCurrentUpdateAttemptForMac(mac,
            successCallback = {
                    update -> if (update != null) onSuccess(update)
            }
            ,
            errorCallback = { onError(it) }
        )
    }

}
