/*
 * Adapts a Java Consumer so that an untyped agency result is cast to CommsAgency and handed, with
 * the captured repository, response, handlers and message, to ActiveCommsRepo.handleAgencyResult.
 */
package com.pelvivio.nyota.api

import com.pelvivio.nyota.ActiveCommsSettingsCoreRefreshBridgeLambda0
import com.pelvivio.nyota.ActiveCommsSettingsCoreRefreshBridgeLambda1
import com.pelvivio.nyota.dataObjects.CommsAgency

import java.util.function.Consumer

class ActiveCommsRepoAgencyConsumer(val repo: ActiveCommsRepo, val apiResponse: ActiveCommsRepo.ApiResponse, val errorHandler: ActiveCommsSettingsCoreRefreshBridgeLambda1?, val errMsg: String?, val authorizedCallback: ActiveCommsSettingsCoreRefreshBridgeLambda0?) : Consumer<Any?> {
    override fun accept(agency: Any?) {
        // The cast throws when the argument is null or is not a CommsAgency.
        ActiveCommsRepo.handleAgencyResult(repo, apiResponse, errorHandler, errMsg, authorizedCallback, agency as CommsAgency)
    }
}
