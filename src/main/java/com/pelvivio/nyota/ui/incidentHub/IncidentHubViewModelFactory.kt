/*
 * Lets ViewModelProvider build an IncidentHubViewModel around the incident hub core passed in;
 * other classes are refused.
 */
package com.pelvivio.nyota.ui.incidentHub

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pelvivio.nyota.IncidentHubCore

/**
 * Builds the IncidentHubViewModel on the module's incident hub core.
 */
class IncidentHubViewModelFactory(private val core: IncidentHubCore) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A requested class that is neither IncidentHubViewModel nor one of its supertypes throws
        // IllegalArgumentException.
        require(modelClass.isAssignableFrom(IncidentHubViewModel::class.java)) { "Unknown view model $modelClass" }
        return IncidentHubViewModel(core) as T
    }
}
