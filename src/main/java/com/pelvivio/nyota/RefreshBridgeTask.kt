/*
 * Runs one fetch of a bridge by mac and account agency through the core's repository, relaying the
 * outcome to the caller's success or error callback.
 */
package com.pelvivio.nyota

import com.pelvivio.nyota.dataObjects.ActiveBridge

class RefreshBridgeTask(
    private val core: ActiveCommsSettingsCore,
    private val mac: String,
    private val accountAgencyId: String,
    private val onSuccess : (bridge: ActiveBridge) -> Unit,
    private val onError : (e: Exception) -> Unit
) : () -> Unit {
    override operator fun invoke() {

        // When the repository delivers a null bridge, onError does not run either, so the caller
        // gets no response.
        core.repo.fetchActiveBridgeByMac(mac = mac,
            accountAgencyId = accountAgencyId,
            successCallback = { bridge ->
                // A null bridge is never passed on.
                if (bridge != null) onSuccess(bridge)
            },
            errorCallback = { onError(it) }
        )
    }

}
