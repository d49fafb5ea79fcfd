/*
 * Sends a remote software update request for a bridge, then records an analytics event for it. The
 * event step runs once the request call returns, whatever its outcome, after resolving the comms
 * agency from the bridge's account agency id.
 */
package com.pelvivio.nyota

import android.util.Log

import com.pelvivio.nyota.dataObjects.ActiveBridge

import java.util.HashMap

class RequestRemoteUpdateTask(
    private val core: ActiveCommsSettingsCore,
    private val bridge: ActiveBridge,
    private val onSuccess: (status: Any?) -> Unit,
    private val onError: (error: Exception) -> Unit
) : () -> Unit{
    override operator fun invoke() {
        //Update Comms
        core.repo.requestRemoteUpdate(
            mac=bridge.mac,
            {
                // Success carries no status, so onSuccess always receives null.
                onSuccess(null)
            },
            { error ->
                onError(error)
            }
        )

        //Update Analytics
        val analyticsListener = ActiveCommsModule.getInstance().analyticsListener
        // No properties are added, so the event is sent with an empty map.
        val properties = HashMap<String, String>()
        // If the lookup throws, the error is logged and the event is skipped, but the update
        // request has already been sent.
        val commsAgency = try {
            analyticsListener.activeCommsRepo.getCommsAgencyFromAccountId(bridge.accountAgencyId)
        } catch (e: Exception) {
            Log.e("AnalyticsListener", "Unable to fetch CommsAgency by Account Agency Id: $e")
            return
        }
        analyticsListener.sendCustomEvent(
            "Comms/ActiveCommsSettings/ActiveBridgeManagement/RemoteUpdate",
            properties,
            commsAgency
        )
    }
}
