/*
 * Creates a SettingsViewModel when the requested class can accept one. Any other class falls
 * through to NewInstanceFactory's default creation.
 */
package com.pelvivio.nyota.ui.settingsPages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

public class SettingsViewModelFactory: ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>) : T {
        val model = SettingsViewModel()
        if (modelClass.isAssignableFrom(model::class.java)) {
            return model as T
        } else {
            return super.create(modelClass)
        }
    }
}
