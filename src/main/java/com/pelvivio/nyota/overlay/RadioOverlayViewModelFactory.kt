/*
 * Builds RadioOverlayViewModel for ViewModelProvider and hands requests for any other class to the
 * default no-argument factory.
 */
package com.pelvivio.nyota.overlay

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
class RadioOverlayViewModelFactory : ViewModelProvider.NewInstanceFactory() {
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        val viewModel = RadioOverlayViewModel()
        // Passes for RadioOverlayViewModel or any of its supertypes, so the unchecked cast below
        // holds.
        return if(modelClass.isAssignableFrom(RadioOverlayViewModel::class.java)) {
            viewModel as T
        }else {
            super.create(modelClass)
        }
    }
}
